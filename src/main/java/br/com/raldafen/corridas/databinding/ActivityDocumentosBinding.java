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

/**
 * Holds the LinearLayout root of activity_documentos, the top bar's nested binding, the list the
 * pending documents are built into, the error line and the send button.
 */
public final class ActivityDocumentosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BarraTopoBinding barra;

  @NonNull
  public final MaterialButton btnEnviar;

  @NonNull
  public final LinearLayout listaDocs;

  @NonNull
  public final TextView txtErro;

  private ActivityDocumentosBinding(@NonNull LinearLayout rootView, @NonNull BarraTopoBinding barra,
      @NonNull MaterialButton btnEnviar, @NonNull LinearLayout listaDocs,
      @NonNull TextView txtErro) {
    this.rootView = rootView;
    this.barra = barra;
    this.btnEnviar = btnEnviar;
    this.listaDocs = listaDocs;
    this.txtErro = txtErro;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDocumentosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocumentosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_documentos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocumentosBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early; id then holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.barra;
      View barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }
      BarraTopoBinding binding_barra = BarraTopoBinding.bind(barra);

      id = R.id.btnEnviar;
      MaterialButton btnEnviar = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviar == null) {
        break missingId;
      }

      id = R.id.listaDocs;
      LinearLayout listaDocs = ViewBindings.findChildViewById(rootView, id);
      if (listaDocs == null) {
        break missingId;
      }

      id = R.id.txtErro;
      TextView txtErro = ViewBindings.findChildViewById(rootView, id);
      if (txtErro == null) {
        break missingId;
      }

      // The root is cast last, so a root of the wrong type is reported as a ClassCastException,
      // not as a missing ID.
      return new ActivityDocumentosBinding((LinearLayout) rootView, binding_barra, btnEnviar,
          listaDocs, txtErro);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
