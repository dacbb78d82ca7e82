/*
 * Inflates or wraps the activity_esqueci_senha layout and keeps a typed, final reference to its
 * ScrollView root and to each of its sixteen required child views. Both inflate overloads end in
 * bind, which looks each child up by ID in a fixed order and calls the private constructor only
 * after every lookup has succeeded. If any view is missing, binding stops with a
 * NullPointerException that names that ID, so every field of a returned binding is non-null.
 * Callers then read views from the fields without further lookups.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityEsqueciSenhaBinding implements ViewBinding {
  /**
   * The root of the layout; bind casts the view it is given to ScrollView, so the layout's top
   * element must be a ScrollView or the cast throws ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAcao;

  @NonNull
  public final MaterialButton btnOutroEmail;

  @NonNull
  public final MaterialButton btnReenviar;

  @NonNull
  public final ImageButton btnVoltar;

  @NonNull
  public final TextInputEditText edtCodigo;

  @NonNull
  public final TextInputEditText edtEmail;

  @NonNull
  public final TextInputEditText edtSenha;

  @NonNull
  public final TextInputEditText edtSenha2;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextView txtDica;

  @NonNull
  public final TextView txtErro;

  @NonNull
  public final TextView txtOk;

  @NonNull
  public final TextView txtSub;

  @NonNull
  public final TextView txtTitulo;

  @NonNull
  public final LinearLayout vCodigo;

  @NonNull
  public final LinearLayout vLinks;

  /**
   * Private, so instances come only from bind; the argument order must match the constructor call
   * at the end of bind.
   */
  private ActivityEsqueciSenhaBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnAcao,
      @NonNull MaterialButton btnOutroEmail, @NonNull MaterialButton btnReenviar,
      @NonNull ImageButton btnVoltar, @NonNull TextInputEditText edtCodigo,
      @NonNull TextInputEditText edtEmail, @NonNull TextInputEditText edtSenha,
      @NonNull TextInputEditText edtSenha2, @NonNull TextInputLayout tilEmail,
      @NonNull TextView txtDica, @NonNull TextView txtErro, @NonNull TextView txtOk,
      @NonNull TextView txtSub, @NonNull TextView txtTitulo, @NonNull LinearLayout vCodigo,
      @NonNull LinearLayout vLinks) {
    this.rootView = rootView;
    this.btnAcao = btnAcao;
    this.btnOutroEmail = btnOutroEmail;
    this.btnReenviar = btnReenviar;
    this.btnVoltar = btnVoltar;
    this.edtCodigo = edtCodigo;
    this.edtEmail = edtEmail;
    this.edtSenha = edtSenha;
    this.edtSenha2 = edtSenha2;
    this.tilEmail = tilEmail;
    this.txtDica = txtDica;
    this.txtErro = txtErro;
    this.txtOk = txtOk;
    this.txtSub = txtSub;
    this.txtTitulo = txtTitulo;
    this.vCodigo = vCodigo;
    this.vLinks = vLinks;
  }

  /**
   * The covariant ScrollView return type spares callers a cast from View.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout params for the root, and nothing
   * is attached.
   */
  @NonNull
  public static ActivityEsqueciSenhaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEsqueciSenhaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded: with false, the inflater returns the inflated root itself
    // rather than the parent, while a non-null parent still supplies layout params for it.
    View root = inflater.inflate(R.layout.activity_esqueci_senha, parent, false);
    // Attaching is done by hand; passing true with a null parent throws NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEsqueciSenhaBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early; id then holds the ID that was not found.
    int id;
    // Lookups run in this order and stop at the first null, so only one missing ID is reported
    // even if several are absent; with btnOutroEmail and txtOk both gone, the message names
    // btnOutroEmail.
    missingId: {
      // id must be set before each lookup, because break reads whatever value id holds at that
      // moment.
      id = R.id.btnAcao;
      // findChildViewById searches the descendants of rootView and returns null for an unknown ID;
      // a view of a different class under this ID fails with ClassCastException on assignment
      // rather than yielding null.
      MaterialButton btnAcao = ViewBindings.findChildViewById(rootView, id);
      if (btnAcao == null) {
        break missingId;
      }

      id = R.id.btnOutroEmail;
      MaterialButton btnOutroEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnOutroEmail == null) {
        break missingId;
      }

      id = R.id.btnReenviar;
      MaterialButton btnReenviar = ViewBindings.findChildViewById(rootView, id);
      if (btnReenviar == null) {
        break missingId;
      }

      id = R.id.btnVoltar;
      ImageButton btnVoltar = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltar == null) {
        break missingId;
      }

      id = R.id.edtCodigo;
      TextInputEditText edtCodigo = ViewBindings.findChildViewById(rootView, id);
      if (edtCodigo == null) {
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

      id = R.id.edtSenha2;
      TextInputEditText edtSenha2 = ViewBindings.findChildViewById(rootView, id);
      if (edtSenha2 == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.txtDica;
      TextView txtDica = ViewBindings.findChildViewById(rootView, id);
      if (txtDica == null) {
        break missingId;
      }

      id = R.id.txtErro;
      TextView txtErro = ViewBindings.findChildViewById(rootView, id);
      if (txtErro == null) {
        break missingId;
      }

      id = R.id.txtOk;
      TextView txtOk = ViewBindings.findChildViewById(rootView, id);
      if (txtOk == null) {
        break missingId;
      }

      id = R.id.txtSub;
      TextView txtSub = ViewBindings.findChildViewById(rootView, id);
      if (txtSub == null) {
        break missingId;
      }

      id = R.id.txtTitulo;
      TextView txtTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtTitulo == null) {
        break missingId;
      }

      id = R.id.vCodigo;
      LinearLayout vCodigo = ViewBindings.findChildViewById(rootView, id);
      if (vCodigo == null) {
        break missingId;
      }

      id = R.id.vLinks;
      LinearLayout vLinks = ViewBindings.findChildViewById(rootView, id);
      if (vLinks == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups have found a view.
      return new ActivityEsqueciSenhaBinding((ScrollView) rootView, btnAcao, btnOutroEmail,
          btnReenviar, btnVoltar, edtCodigo, edtEmail, edtSenha, edtSenha2, tilEmail, txtDica,
          txtErro, txtOk, txtSub, txtTitulo, vCodigo, vLinks);
    }
    // getResourceName turns the numeric ID into a readable package:type/entry name, so the message
    // ends in something like id/btnAcao.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's @NonNull contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
