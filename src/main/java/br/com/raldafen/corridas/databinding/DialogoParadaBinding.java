/*
 * Binds the dialogo_parada layout. bind looks up two MaterialButtons and one TextView under a
 * LinearLayout root and builds the binding only when all three exist. Otherwise it throws a
 * NullPointerException that names the first absent id.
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

public final class DialogoParadaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnConfirmarParadaPop;

  @NonNull
  public final MaterialButton btnFecharParadaPop;

  @NonNull
  public final TextView txtEndParadaPop;

  /**
   * Private; bind supplies every view after checking it.
   */
  private DialogoParadaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnConfirmarParadaPop, @NonNull MaterialButton btnFecharParadaPop,
      @NonNull TextView txtEndParadaPop) {
    this.rootView = rootView;
    this.btnConfirmarParadaPop = btnConfirmarParadaPop;
    this.btnFecharParadaPop = btnFecharParadaPop;
    this.txtEndParadaPop = txtEndParadaPop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout_ attributes are not applied.
   */
  @NonNull
  public static DialogoParadaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogoParadaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; attaching happens just below so bind receives this layout's root,
    // not the parent.
    View root = inflater.inflate(R.layout.dialogo_parada, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The final cast needs rootView to be a LinearLayout; any other root type throws
   * ClassCastException once all three lookups succeed.
   */
  @NonNull
  public static DialogoParadaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Buttons are checked before txtEndParadaPop, so if several views are absent a button id is
    // the one reported.
    missingId: {
      id = R.id.btnConfirmarParadaPop;
      MaterialButton btnConfirmarParadaPop = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmarParadaPop == null) {
        break missingId;
      }

      id = R.id.btnFecharParadaPop;
      MaterialButton btnFecharParadaPop = ViewBindings.findChildViewById(rootView, id);
      if (btnFecharParadaPop == null) {
        break missingId;
      }

      id = R.id.txtEndParadaPop;
      TextView txtEndParadaPop = ViewBindings.findChildViewById(rootView, id);
      if (txtEndParadaPop == null) {
        break missingId;
      }

      // The two buttons share a type, so swapping them in this call would compile and bind each to
      // the other's field.
      return new DialogoParadaBinding((LinearLayout) rootView, btnConfirmarParadaPop,
          btnFecharParadaPop, txtEndParadaPop);
    }
    // Example: "br.com.raldafen.corridas:id/txtEndParadaPop" if the address text is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
