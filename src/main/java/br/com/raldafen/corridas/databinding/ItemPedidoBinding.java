/*
 * Gives typed access to the item_pedido layout: one MaterialButton and four TextViews under a
 * LinearLayout root. Both inflate overloads end in bind, which looks up the five views by id in
 * order. It stops at the first absent one and throws; otherwise it builds a binding whose fields
 * are final and non-null.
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

public final class ItemPedidoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only button bound here; every other child field is a TextView.
   */
  @NonNull
  public final MaterialButton btnAceitar;

  @NonNull
  public final TextView txtDestino;

  @NonNull
  public final TextView txtInfo;

  @NonNull
  public final TextView txtOrigem;

  @NonNull
  public final TextView txtValor;

  private ItemPedidoBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAceitar,
      @NonNull TextView txtDestino, @NonNull TextView txtInfo, @NonNull TextView txtOrigem,
      @NonNull TextView txtValor) {
    this.rootView = rootView;
    this.btnAceitar = btnAceitar;
    this.txtDestino = txtDestino;
    this.txtInfo = txtInfo;
    this.txtOrigem = txtOrigem;
    this.txtValor = txtValor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPedidoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPedidoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the check below rather than to the inflater; a true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_pedido, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPedidoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // Each of the five steps overwrites id before its lookup, so after a break id names the view
      // that failed.
      id = R.id.btnAceitar;
      MaterialButton btnAceitar = ViewBindings.findChildViewById(rootView, id);
      if (btnAceitar == null) {
        break missingId;
      }

      id = R.id.txtDestino;
      TextView txtDestino = ViewBindings.findChildViewById(rootView, id);
      if (txtDestino == null) {
        break missingId;
      }

      id = R.id.txtInfo;
      TextView txtInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtInfo == null) {
        break missingId;
      }

      id = R.id.txtOrigem;
      TextView txtOrigem = ViewBindings.findChildViewById(rootView, id);
      if (txtOrigem == null) {
        break missingId;
      }

      id = R.id.txtValor;
      TextView txtValor = ViewBindings.findChildViewById(rootView, id);
      if (txtValor == null) {
        break missingId;
      }

      // Cast of the root: item_pedido's top element must be a LinearLayout or this throws
      // ClassCastException.
      return new ItemPedidoBinding((LinearLayout) rootView, btnAceitar, txtDestino, txtInfo,
          txtOrigem, txtValor);
    }
    // Example: if txtInfo is absent, the lookups for txtOrigem and txtValor never run and the
    // message names txtInfo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
