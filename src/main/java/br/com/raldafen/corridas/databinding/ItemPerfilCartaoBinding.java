/*
 * Wraps the item_perfil_cartao layout, a LinearLayout root holding a title TextView and a nested
 * LinearLayout named linhas. inflate builds the tree and bind finds both children by id. If either
 * is missing, bind throws NullPointerException with that view's resource name.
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

public final class ItemPerfilCartaoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed LinearLayout, so callers can add child views to it directly; bind requires the view with
   * this id to be a LinearLayout.
   */
  @NonNull
  public final LinearLayout linhas;

  @NonNull
  public final TextView txtTituloCartao;

  private ItemPerfilCartaoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linhas,
      @NonNull TextView txtTituloCartao) {
    this.rootView = rootView;
    this.linhas = linhas;
    this.txtTituloCartao = txtTituloCartao;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPerfilCartaoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPerfilCartaoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params only; addView below runs just when attachToParent
    // is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_perfil_cartao, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPerfilCartaoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // linhas is checked before txtTituloCartao, so with both absent only linhas is reported.
      id = R.id.linhas;
      LinearLayout linhas = ViewBindings.findChildViewById(rootView, id);
      if (linhas == null) {
        break missingId;
      }

      id = R.id.txtTituloCartao;
      TextView txtTituloCartao = ViewBindings.findChildViewById(rootView, id);
      if (txtTituloCartao == null) {
        break missingId;
      }

      // Reached only when both children exist; the root must also be a LinearLayout for the cast
      // to pass.
      return new ItemPerfilCartaoBinding((LinearLayout) rootView, linhas, txtTituloCartao);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
