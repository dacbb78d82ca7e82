/*
 * Binds the item_documento layout, exposing two MaterialButtons and two TextViews alongside its
 * LinearLayout root. inflate creates the tree and calls bind, which finds the four views by id and
 * builds the binding only when all of them are present; otherwise it throws with the missing id's
 * resource name.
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

public final class ItemDocumentoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnArquivo;

  @NonNull
  public final MaterialButton btnFotografar;

  @NonNull
  public final TextView txtNomeDoc;

  @NonNull
  public final TextView txtStatusDoc;

  /**
   * Called only from bind, which has already rejected every null lookup.
   */
  private ItemDocumentoBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnArquivo,
      @NonNull MaterialButton btnFotografar, @NonNull TextView txtNomeDoc,
      @NonNull TextView txtStatusDoc) {
    this.rootView = rootView;
    this.btnArquivo = btnArquivo;
    this.btnFotografar = btnFotografar;
    this.txtNomeDoc = txtNomeDoc;
    this.txtStatusDoc = txtStatusDoc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only for layout params here; attaching waits for the check below, which calls
    // addView on parent and so needs it non-null.
    View root = inflater.inflate(R.layout.item_documento, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // The order decides which id is reported: if both buttons are missing, btnArquivo is named.
      id = R.id.btnArquivo;
      MaterialButton btnArquivo = ViewBindings.findChildViewById(rootView, id);
      if (btnArquivo == null) {
        break missingId;
      }

      id = R.id.btnFotografar;
      MaterialButton btnFotografar = ViewBindings.findChildViewById(rootView, id);
      if (btnFotografar == null) {
        break missingId;
      }

      id = R.id.txtNomeDoc;
      TextView txtNomeDoc = ViewBindings.findChildViewById(rootView, id);
      if (txtNomeDoc == null) {
        break missingId;
      }

      id = R.id.txtStatusDoc;
      TextView txtStatusDoc = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusDoc == null) {
        break missingId;
      }

      // The root cast requires item_documento's top element to be a LinearLayout.
      return new ItemDocumentoBinding((LinearLayout) rootView, btnArquivo, btnFotografar, txtNomeDoc,
          txtStatusDoc);
    }
    // The name is resolved through the root view's own Resources, giving the package:id/name form
    // of the failed id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
