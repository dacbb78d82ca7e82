/*
 * Binds the views of the activity_pix layout to typed fields, including a nested BarraTopoBinding
 * for the top bar and both a text field and its TextInputLayout container. inflate builds the tree
 * from the layout and passes the root to bind. bind resolves the bar first, then ten more views by
 * id, and constructs the binding only if none is missing. A missing view makes bind throw a
 * NullPointerException naming the first absent id.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityPixBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for the included bar; its child views are reached through this object, not as
   * fields here.
   */
  @NonNull
  public final BarraTopoBinding barra;

  @NonNull
  public final MaterialButton btnSalvar;

  @NonNull
  public final TextView btnUsarMeuCpf;

  /**
   * The editable field itself; its text is read and written through this view.
   */
  @NonNull
  public final TextInputEditText edtCpf;

  /**
   * Container around the text field, bound separately from edtCpf because the two are distinct
   * views with their own ids.
   */
  @NonNull
  public final TextInputLayout tilCpf;

  @NonNull
  public final TextView txtAviso;

  @NonNull
  public final TextView txtErro;

  @NonNull
  public final TextView txtOk;

  @NonNull
  public final TextView txtPixAtual;

  @NonNull
  public final TextView txtSaldo;

  @NonNull
  public final TextView txtSaldoInfo;

  private ActivityPixBinding(@NonNull LinearLayout rootView, @NonNull BarraTopoBinding barra,
      @NonNull MaterialButton btnSalvar, @NonNull TextView btnUsarMeuCpf,
      @NonNull TextInputEditText edtCpf, @NonNull TextInputLayout tilCpf, @NonNull TextView txtAviso,
      @NonNull TextView txtErro, @NonNull TextView txtOk, @NonNull TextView txtPixAtual,
      @NonNull TextView txtSaldo, @NonNull TextView txtSaldoInfo) {
    this.rootView = rootView;
    this.barra = barra;
    this.btnSalvar = btnSalvar;
    this.btnUsarMeuCpf = btnUsarMeuCpf;
    this.edtCpf = edtCpf;
    this.tilCpf = tilCpf;
    this.txtAviso = txtAviso;
    this.txtErro = txtErro;
    this.txtOk = txtOk;
    this.txtPixAtual = txtPixAtual;
    this.txtSaldo = txtSaldo;
    this.txtSaldoInfo = txtSaldoInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPixBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving placement of getRoot to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView below only when requested, so the inflater never attaches and
    // the root is never added twice; a true attachToParent with a null parent throws there.
    View root = inflater.inflate(R.layout.activity_pix, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPixBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.barra;
      // Found as a plain View because only its root is needed; BarraTopoBinding.bind then resolves
      // the bar's own children.
      View barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }
      // The nested binding is built right after its root is found, before the other lookups of
      // this layout run.
      BarraTopoBinding binding_barra = BarraTopoBinding.bind(barra);

      // Each remaining lookup runs in field order; for example, with tilCpf and txtOk both
      // missing, the exception names tilCpf, since the block is left at the first failure.
      id = R.id.btnSalvar;
      MaterialButton btnSalvar = ViewBindings.findChildViewById(rootView, id);
      if (btnSalvar == null) {
        break missingId;
      }

      id = R.id.btnUsarMeuCpf;
      TextView btnUsarMeuCpf = ViewBindings.findChildViewById(rootView, id);
      if (btnUsarMeuCpf == null) {
        break missingId;
      }

      id = R.id.edtCpf;
      TextInputEditText edtCpf = ViewBindings.findChildViewById(rootView, id);
      if (edtCpf == null) {
        break missingId;
      }

      id = R.id.tilCpf;
      TextInputLayout tilCpf = ViewBindings.findChildViewById(rootView, id);
      if (tilCpf == null) {
        break missingId;
      }

      id = R.id.txtAviso;
      TextView txtAviso = ViewBindings.findChildViewById(rootView, id);
      if (txtAviso == null) {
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

      id = R.id.txtPixAtual;
      TextView txtPixAtual = ViewBindings.findChildViewById(rootView, id);
      if (txtPixAtual == null) {
        break missingId;
      }

      id = R.id.txtSaldo;
      TextView txtSaldo = ViewBindings.findChildViewById(rootView, id);
      if (txtSaldo == null) {
        break missingId;
      }

      id = R.id.txtSaldoInfo;
      TextView txtSaldoInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtSaldoInfo == null) {
        break missingId;
      }

      // All eleven lookups, the bar included, have succeeded here, so every field is non-null; the
      // cast requires a LinearLayout root.
      return new ActivityPixBinding((LinearLayout) rootView, binding_barra, btnSalvar,
          btnUsarMeuCpf, edtCpf, tilCpf, txtAviso, txtErro, txtOk, txtPixAtual, txtSaldo,
          txtSaldoInfo);
    }
    // getResourceName converts the id left from the failed lookup into its resource name, using
    // the root view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
