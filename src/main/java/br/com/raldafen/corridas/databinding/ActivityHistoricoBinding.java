/*
 * Binds the activity_historico layout to a LinearLayout root, a nested BarraTopoBinding and four
 * more children: a LinearLayout, a ProgressBar and two TextViews. inflate passes the new root to
 * bind, which finds each view by ID in order and throws a NullPointerException naming the first
 * one missing. As a result, every field of a returned binding is non-null.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

public final class ActivityHistoricoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BarraTopoBinding barra;

  /**
   * The binding only holds this reference; it adds no child views to lista and removes none.
   */
  @NonNull
  public final LinearLayout lista;

  @NonNull
  public final ProgressBar progresso;

  @NonNull
  public final TextView txtResumo;

  @NonNull
  public final TextView txtVazio;

  private ActivityHistoricoBinding(@NonNull LinearLayout rootView, @NonNull BarraTopoBinding barra,
      @NonNull LinearLayout lista, @NonNull ProgressBar progresso, @NonNull TextView txtResumo,
      @NonNull TextView txtVazio) {
    this.rootView = rootView;
    this.barra = barra;
    this.lista = lista;
    this.progresso = progresso;
    this.txtResumo = txtResumo;
    this.txtVazio = txtVazio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoricoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoricoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching and makes it return the root; the parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_historico, parent, false);
    // Needs a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoricoBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early; id then holds the ID that was not found.
    int id;
    missingId: {
      // barra is checked and wrapped first, before lista, progresso, txtResumo and txtVazio are
      // searched, so a missing barra is the one reported.
      id = R.id.barra;
      View barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }
      BarraTopoBinding barra_ = BarraTopoBinding.bind(barra);

      id = R.id.lista;
      LinearLayout lista = ViewBindings.findChildViewById(rootView, id);
      if (lista == null) {
        break missingId;
      }

      id = R.id.progresso;
      ProgressBar progresso = ViewBindings.findChildViewById(rootView, id);
      if (progresso == null) {
        break missingId;
      }

      id = R.id.txtResumo;
      TextView txtResumo = ViewBindings.findChildViewById(rootView, id);
      if (txtResumo == null) {
        break missingId;
      }

      id = R.id.txtVazio;
      TextView txtVazio = ViewBindings.findChildViewById(rootView, id);
      if (txtVazio == null) {
        break missingId;
      }

      // Reached once all five lookups succeed; rootView must be a LinearLayout for this cast.
      return new ActivityHistoricoBinding((LinearLayout) rootView, barra_, lista, progresso,
          txtResumo, txtVazio);
    }
    // The message appends the package:type/entry name of the unfound ID, for example one ending in
    // id/progresso.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
