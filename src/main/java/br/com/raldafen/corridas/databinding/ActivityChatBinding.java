/*
 * Wraps the views of the activity_chat layout so callers reach them as typed fields instead of
 * repeated findViewById calls. Both inflate overloads end in bind, which looks up each required
 * child by ID in a fixed order and builds the top bar's own binding from the barra view. The
 * private constructor runs only after every lookup succeeded, so every field is non-null and is
 * set exactly once. If any view is absent, bind throws a NullPointerException that names the first
 * ID not found.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the LinearLayout root of activity_chat, the nested top-bar binding and the views of the
 * message list and the send row. Every field is set only after all lookups in bind succeed.
 */
public final class ActivityChatBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as the LinearLayout type of
   * the layout root.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding built from the view with ID barra, not the raw view, so the bar's own
   * children are reached through it.
   */
  @NonNull
  public final BarraTopoBinding barra;

  @NonNull
  public final LinearLayout boxEnviar;

  @NonNull
  public final MaterialButton btnEnviar;

  @NonNull
  public final EditText edtMensagem;

  @NonNull
  public final LinearLayout lista;

  @NonNull
  public final ScrollView rolagem;

  @NonNull
  public final TextView txtFechado;

  private ActivityChatBinding(@NonNull LinearLayout rootView, @NonNull BarraTopoBinding barra,
      @NonNull LinearLayout boxEnviar, @NonNull MaterialButton btnEnviar,
      @NonNull EditText edtMensagem, @NonNull LinearLayout lista, @NonNull ScrollView rolagem,
      @NonNull TextView txtFechado) {
    this.rootView = rootView;
    this.barra = barra;
    this.boxEnviar = boxEnviar;
    this.btnEnviar = btnEnviar;
    this.edtMensagem = edtMensagem;
    this.lista = lista;
    this.rolagem = rolagem;
    this.txtFechado = txtFechado;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add the returned root to a
    // view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so the parent only supplies layout params; attaching is
    // done just below. With attachToParent true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early; id then holds the ID that was not found.
    int id;
    // Labeled block: each failed lookup breaks out with id still holding that lookup's ID, so only
    // the first missing view is reported.
    missingId: {
      id = R.id.barra;
      View barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }
      BarraTopoBinding barra_ = BarraTopoBinding.bind(barra);

      id = R.id.boxEnviar;
      LinearLayout boxEnviar = ViewBindings.findChildViewById(rootView, id);
      if (boxEnviar == null) {
        break missingId;
      }

      id = R.id.btnEnviar;
      MaterialButton btnEnviar = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviar == null) {
        break missingId;
      }

      id = R.id.edtMensagem;
      EditText edtMensagem = ViewBindings.findChildViewById(rootView, id);
      if (edtMensagem == null) {
        break missingId;
      }

      id = R.id.lista;
      LinearLayout lista = ViewBindings.findChildViewById(rootView, id);
      if (lista == null) {
        break missingId;
      }

      id = R.id.rolagem;
      ScrollView rolagem = ViewBindings.findChildViewById(rootView, id);
      if (rolagem == null) {
        break missingId;
      }

      id = R.id.txtFechado;
      TextView txtFechado = ViewBindings.findChildViewById(rootView, id);
      if (txtFechado == null) {
        break missingId;
      }

      // The root is cast only after all child lookups, so a root that is not a LinearLayout fails
      // here with a ClassCastException rather than a missing-ID error.
      return new ActivityChatBinding((LinearLayout) rootView, barra_, boxEnviar, btnEnviar,
          edtMensagem, lista, rolagem, txtFechado);
    }
    // getResourceName turns the numeric ID into its package:type/name form, which is more readable
    // in the message than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
