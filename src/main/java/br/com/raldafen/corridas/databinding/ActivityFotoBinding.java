/*
 * Binds the activity_foto layout to typed fields: a LinearLayout root, three MaterialButtons, an
 * ImageView, three TextViews and a nested BarraTopoBinding for the included barra view. inflate
 * inflates without attaching, optionally adds the root to the parent, and hands it to bind. bind
 * finds each child by ID in order and throws a NullPointerException naming the first one that is
 * missing. The nested binding is built inside bind, so callers reach the barra views through the
 * barra field.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

import com.google.android.material.button.MaterialButton;

public final class ActivityFotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds a binding rather than a View: bind finds the view with ID barra and wraps it with
   * BarraTopoBinding.bind.
   */
  @NonNull
  public final BarraTopoBinding barra;

  @NonNull
  public final MaterialButton btnGaleria;

  @NonNull
  public final MaterialButton btnSalvar;

  @NonNull
  public final MaterialButton btnTirar;

  @NonNull
  public final ImageView imgFoto;

  @NonNull
  public final TextView txtErro;

  @NonNull
  public final TextView txtExplica;

  @NonNull
  public final TextView txtTitulo;

  private ActivityFotoBinding(@NonNull LinearLayout rootView, @NonNull BarraTopoBinding barra,
      @NonNull MaterialButton btnGaleria, @NonNull MaterialButton btnSalvar,
      @NonNull MaterialButton btnTirar, @NonNull ImageView imgFoto, @NonNull TextView txtErro,
      @NonNull TextView txtExplica, @NonNull TextView txtTitulo) {
    this.rootView = rootView;
    this.barra = barra;
    this.btnGaleria = btnGaleria;
    this.btnSalvar = btnSalvar;
    this.btnTirar = btnTirar;
    this.imgFoto = imgFoto;
    this.txtErro = txtErro;
    this.txtExplica = txtExplica;
    this.txtTitulo = txtTitulo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because false is passed here, the call returns the inflated root rather than the parent; the
    // parent only contributes layout params at this step.
    View root = inflater.inflate(R.layout.activity_foto, parent, false);
    // True requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFotoBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early; id then holds the ID that was not found.
    int id;
    missingId: {
      // barra is looked up first, so if it is missing it is reported ahead of any other missing
      // view.
      id = R.id.barra;
      View barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }
      // Only the wrapped barra_ is kept; the raw View is not stored in any field.
      BarraTopoBinding barra_ = BarraTopoBinding.bind(barra);

      id = R.id.btnGaleria;
      MaterialButton btnGaleria = ViewBindings.findChildViewById(rootView, id);
      if (btnGaleria == null) {
        break missingId;
      }

      id = R.id.btnSalvar;
      MaterialButton btnSalvar = ViewBindings.findChildViewById(rootView, id);
      if (btnSalvar == null) {
        break missingId;
      }

      id = R.id.btnTirar;
      MaterialButton btnTirar = ViewBindings.findChildViewById(rootView, id);
      if (btnTirar == null) {
        break missingId;
      }

      id = R.id.imgFoto;
      ImageView imgFoto = ViewBindings.findChildViewById(rootView, id);
      if (imgFoto == null) {
        break missingId;
      }

      id = R.id.txtErro;
      TextView txtErro = ViewBindings.findChildViewById(rootView, id);
      if (txtErro == null) {
        break missingId;
      }

      id = R.id.txtExplica;
      TextView txtExplica = ViewBindings.findChildViewById(rootView, id);
      if (txtExplica == null) {
        break missingId;
      }

      id = R.id.txtTitulo;
      TextView txtTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtTitulo == null) {
        break missingId;
      }

      // All eight lookups have succeeded at this point; rootView must be a LinearLayout for the
      // cast to pass.
      return new ActivityFotoBinding((LinearLayout) rootView, barra_, btnGaleria, btnSalvar,
          btnTirar, imgFoto, txtErro, txtExplica, txtTitulo);
    }
    // The message is the fixed prefix followed by the resource name, for example one ending in
    // id/btnGaleria.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
