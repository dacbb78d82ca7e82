/*
 * Inflates the warning overlay layout and looks up its two buttons and two text views by id,
 * keeping them in public final fields. Both inflate overloads lead into bind, which finds each
 * child before the private constructor runs. So a binding either holds every view or is never
 * created, and a missing view ends in a NullPointerException that names it.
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

public final class OverlayAvisoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAvisoAbrir;

  @NonNull
  public final MaterialButton btnAvisoOk;

  @NonNull
  public final TextView txtAvisoTexto;

  @NonNull
  public final TextView txtAvisoTitulo;

  private OverlayAvisoBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAvisoAbrir, @NonNull MaterialButton btnAvisoOk,
      @NonNull TextView txtAvisoTexto, @NonNull TextView txtAvisoTitulo) {
    this.rootView = rootView;
    this.btnAvisoAbrir = btnAvisoAbrir;
    this.btnAvisoOk = btnAvisoOk;
    this.txtAvisoTexto = txtAvisoTexto;
    this.txtAvisoTitulo = txtAvisoTitulo;
  }

  /**
   * Returns the LinearLayout that bind cast and stored, which is the top view of the inflated
   * layout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayAvisoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayAvisoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attaching happens below after inflation, and
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.overlay_aviso, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayAvisoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnAvisoAbrir;
      MaterialButton btnAvisoAbrir = ViewBindings.findChildViewById(rootView, id);
      if (btnAvisoAbrir == null) {
        break missingId;
      }

      id = R.id.btnAvisoOk;
      MaterialButton btnAvisoOk = ViewBindings.findChildViewById(rootView, id);
      if (btnAvisoOk == null) {
        break missingId;
      }

      id = R.id.txtAvisoTexto;
      TextView txtAvisoTexto = ViewBindings.findChildViewById(rootView, id);
      if (txtAvisoTexto == null) {
        break missingId;
      }

      id = R.id.txtAvisoTitulo;
      TextView txtAvisoTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtAvisoTitulo == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, and any other root type throws
      // ClassCastException.
      return new OverlayAvisoBinding((LinearLayout) rootView, btnAvisoAbrir, btnAvisoOk,
          txtAvisoTexto, txtAvisoTitulo);
    }
    // id still holds the first lookup that failed: if btnAvisoOk and txtAvisoTexto are both
    // absent, only btnAvisoOk's name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
