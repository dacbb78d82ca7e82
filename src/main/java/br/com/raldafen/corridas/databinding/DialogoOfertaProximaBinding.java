/*
 * Binds the dialogo_oferta_proxima layout: two MaterialButtons and four TextViews under a
 * LinearLayout root. The inflate overloads build the tree and pass it to bind, which finds each id
 * in turn. bind builds the binding only if all six exist; otherwise it throws a
 * NullPointerException naming the first absent one.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

import com.google.android.material.button.MaterialButton;

public final class DialogoOfertaProximaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnOfertaAceitar;

  @NonNull
  public final MaterialButton btnOfertaRecusar;

  @NonNull
  public final TextView txtOfertaDestino;

  @NonNull
  public final TextView txtOfertaInfo;

  @NonNull
  public final TextView txtOfertaOrigem;

  @NonNull
  public final TextView txtOfertaValor;

  /**
   * Private, so that only bind, after its null checks, can create an instance.
   */
  private DialogoOfertaProximaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnOfertaAceitar, @NonNull MaterialButton btnOfertaRecusar,
      @NonNull TextView txtOfertaDestino, @NonNull TextView txtOfertaInfo,
      @NonNull TextView txtOfertaOrigem, @NonNull TextView txtOfertaValor) {
    this.rootView = rootView;
    this.btnOfertaAceitar = btnOfertaAceitar;
    this.btnOfertaRecusar = btnOfertaRecusar;
    this.txtOfertaDestino = txtOfertaDestino;
    this.txtOfertaInfo = txtOfertaInfo;
    this.txtOfertaOrigem = txtOfertaOrigem;
    this.txtOfertaValor = txtOfertaValor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so the root's layout_ attributes are not applied as
   * layout params.
   */
  @NonNull
  public static DialogoOfertaProximaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogoOfertaProximaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, because with true the inflater would return the
    // parent rather than this layout's root.
    View root = inflater.inflate(R.layout.dialogo_oferta_proxima, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, as the final constructor call casts it; any other root type
   * throws ClassCastException after all lookups pass.
   */
  @NonNull
  public static DialogoOfertaProximaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The lookup order decides which view is named when several are missing: btnOfertaAceitar
    // comes first, txtOfertaValor last.
    missingId: {
      id = R.id.btnOfertaAceitar;
      MaterialButton btnOfertaAceitar = ViewBindings.findChildViewById(rootView, id);
      if (btnOfertaAceitar == null) {
        break missingId;
      }

      id = R.id.btnOfertaRecusar;
      MaterialButton btnOfertaRecusar = ViewBindings.findChildViewById(rootView, id);
      if (btnOfertaRecusar == null) {
        break missingId;
      }

      id = R.id.txtOfertaDestino;
      TextView txtOfertaDestino = ViewBindings.findChildViewById(rootView, id);
      if (txtOfertaDestino == null) {
        break missingId;
      }

      id = R.id.txtOfertaInfo;
      TextView txtOfertaInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtOfertaInfo == null) {
        break missingId;
      }

      id = R.id.txtOfertaOrigem;
      TextView txtOfertaOrigem = ViewBindings.findChildViewById(rootView, id);
      if (txtOfertaOrigem == null) {
        break missingId;
      }

      id = R.id.txtOfertaValor;
      TextView txtOfertaValor = ViewBindings.findChildViewById(rootView, id);
      if (txtOfertaValor == null) {
        break missingId;
      }

      // Four TextViews share a type, so the argument order must stay aligned with the
      // constructor's parameter list.
      return new DialogoOfertaProximaBinding((LinearLayout) rootView, btnOfertaAceitar,
          btnOfertaRecusar, txtOfertaDestino, txtOfertaInfo, txtOfertaOrigem, txtOfertaValor);
    }
    // Produces e.g. "br.com.raldafen.corridas:id/txtOfertaValor" for a missing value field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
