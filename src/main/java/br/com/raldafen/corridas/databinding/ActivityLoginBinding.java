/*
 * Binds the views of the activity_login layout, whose root is a ScrollView, to typed public
 * fields. The inflate overloads create the view tree and optionally attach it to a parent, then
 * pass the root to bind. bind looks up eight required views by id and builds the binding only when
 * all of them are present; otherwise it throws with the name of the first missing id.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * bind casts its argument to ScrollView, so this binding works only with a root of that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCriarConta;

  @NonNull
  public final MaterialButton btnEntrar;

  /**
   * Held as a plain TextView although named like a button; findChildViewById is generic, so a view
   * of an incompatible class under this id throws ClassCastException at the assignment in bind
   * rather than yielding null.
   */
  @NonNull
  public final TextView btnEsqueci;

  @NonNull
  public final TextInputEditText edtEmail;

  @NonNull
  public final TextInputEditText edtSenha;

  @NonNull
  public final TextView txtErro;

  @NonNull
  public final TextView txtOkLogin;

  @NonNull
  public final TextView txtSubLogin;

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnCriarConta,
      @NonNull MaterialButton btnEntrar, @NonNull TextView btnEsqueci,
      @NonNull TextInputEditText edtEmail, @NonNull TextInputEditText edtSenha,
      @NonNull TextView txtErro, @NonNull TextView txtOkLogin, @NonNull TextView txtSubLogin) {
    this.rootView = rootView;
    this.btnCriarConta = btnCriarConta;
    this.btnEntrar = btnEntrar;
    this.btnEsqueci = btnEsqueci;
    this.edtEmail = edtEmail;
    this.edtSenha = edtSenha;
    this.txtErro = txtErro;
    this.txtOkLogin = txtOkLogin;
    this.txtSubLogin = txtSubLogin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the caller is then responsible for
    // placing getRoot in a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is handled by addView below instead of by the inflater, so the same code path
    // serves both attached and detached inflation.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // The order of lookups decides which id is reported: if both edtEmail and txtErro were
      // missing, only edtEmail would be named, since the block is left at the first failure.
      id = R.id.btnCriarConta;
      MaterialButton btnCriarConta = ViewBindings.findChildViewById(rootView, id);
      if (btnCriarConta == null) {
        break missingId;
      }

      id = R.id.btnEntrar;
      MaterialButton btnEntrar = ViewBindings.findChildViewById(rootView, id);
      if (btnEntrar == null) {
        break missingId;
      }

      id = R.id.btnEsqueci;
      TextView btnEsqueci = ViewBindings.findChildViewById(rootView, id);
      if (btnEsqueci == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      TextInputEditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.edtSenha;
      TextInputEditText edtSenha = ViewBindings.findChildViewById(rootView, id);
      if (edtSenha == null) {
        break missingId;
      }

      id = R.id.txtErro;
      TextView txtErro = ViewBindings.findChildViewById(rootView, id);
      if (txtErro == null) {
        break missingId;
      }

      id = R.id.txtOkLogin;
      TextView txtOkLogin = ViewBindings.findChildViewById(rootView, id);
      if (txtOkLogin == null) {
        break missingId;
      }

      id = R.id.txtSubLogin;
      TextView txtSubLogin = ViewBindings.findChildViewById(rootView, id);
      if (txtSubLogin == null) {
        break missingId;
      }

      // All eight views were found by this point, which makes the @NonNull promises on the fields
      // hold.
      return new ActivityLoginBinding((ScrollView) rootView, btnCriarConta, btnEntrar, btnEsqueci,
          edtEmail, edtSenha, txtErro, txtOkLogin, txtSubLogin);
    }
    // id still holds the value set just before the failed lookup, so the message names exactly
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
