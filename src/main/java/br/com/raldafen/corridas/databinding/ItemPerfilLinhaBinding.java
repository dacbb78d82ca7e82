/*
 * Binds the item_perfil_linha layout: a LinearLayout root with two TextViews, txtRotulo and
 * txtValor. inflate creates the tree and passes it to bind, which looks up both by id. bind either
 * returns a binding with non-null final fields or throws, naming the first missing id.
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

public final class ItemPerfilLinhaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtRotulo;

  @NonNull
  public final TextView txtValor;

  private ItemPerfilLinhaBinding(@NonNull LinearLayout rootView, @NonNull TextView txtRotulo,
      @NonNull TextView txtValor) {
    this.rootView = rootView;
    this.txtRotulo = txtRotulo;
    this.txtValor = txtValor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPerfilLinhaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is created detached, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPerfilLinhaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets LayoutParams match the parent's type;
    // attachToParent then decides whether addView runs.
    View root = inflater.inflate(R.layout.item_perfil_linha, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPerfilLinhaBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // txtRotulo is looked up first, so when both views are absent the message names txtRotulo.
      id = R.id.txtRotulo;
      TextView txtRotulo = ViewBindings.findChildViewById(rootView, id);
      if (txtRotulo == null) {
        break missingId;
      }

      id = R.id.txtValor;
      TextView txtValor = ViewBindings.findChildViewById(rootView, id);
      if (txtValor == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, otherwise ClassCastException
      // follows the successful lookups.
      return new ItemPerfilLinhaBinding((LinearLayout) rootView, txtRotulo, txtValor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
