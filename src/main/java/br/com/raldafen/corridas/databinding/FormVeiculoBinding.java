/*
 * Holds typed references to the views of the form_veiculo layout so callers reach its inputs,
 * radio groups and texts without repeated lookups. Both inflate overloads build the view tree and
 * hand its root to bind, which resolves sixteen child views by id and passes them, with the root,
 * to the private constructor. A binding exists only if every one of those views was found, so each
 * public field is non-null and fixed for the binding's life. getRoot returns the tree for the
 * caller to place on screen.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Final, with only a private constructor, so bind is the one path that creates an instance.
 */
public final class FormVeiculoBinding implements ViewBinding {
  /**
   * The tree root is exposed only through getRoot, whose return type narrows the ViewBinding
   * contract to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout boxDadosVeiculo;

  @NonNull
  public final LinearLayout boxServico;

  @NonNull
  public final TextInputEditText edtAno;

  @NonNull
  public final TextInputEditText edtCor;

  @NonNull
  public final TextInputEditText edtModelo;

  @NonNull
  public final TextInputEditText edtPlaca;

  @NonNull
  public final RadioGroup grupoServico;

  @NonNull
  public final RadioGroup grupoVeiculoTipo;

  @NonNull
  public final RadioButton rbCarro;

  @NonNull
  public final RadioButton rbEntregas;

  @NonNull
  public final RadioButton rbMoto;

  @NonNull
  public final RadioButton rbPassageiros;

  /**
   * Only two TextInputLayout wrappers are bound, tilAno and tilModelo; edtCor and edtPlaca are
   * reachable only as edit texts.
   */
  @NonNull
  public final TextInputLayout tilAno;

  @NonNull
  public final TextInputLayout tilModelo;

  @NonNull
  public final TextView txtAvisoEntregas;

  @NonNull
  public final TextView txtTituloServico;

  /**
   * Stores the views as bind found them with no checks of its own, so the non-null guarantee on
   * every field comes from bind alone.
   */
  private FormVeiculoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout boxDadosVeiculo,
      @NonNull LinearLayout boxServico, @NonNull TextInputEditText edtAno,
      @NonNull TextInputEditText edtCor, @NonNull TextInputEditText edtModelo,
      @NonNull TextInputEditText edtPlaca, @NonNull RadioGroup grupoServico,
      @NonNull RadioGroup grupoVeiculoTipo, @NonNull RadioButton rbCarro,
      @NonNull RadioButton rbEntregas, @NonNull RadioButton rbMoto,
      @NonNull RadioButton rbPassageiros, @NonNull TextInputLayout tilAno,
      @NonNull TextInputLayout tilModelo, @NonNull TextView txtAvisoEntregas,
      @NonNull TextView txtTituloServico) {
    this.rootView = rootView;
    this.boxDadosVeiculo = boxDadosVeiculo;
    this.boxServico = boxServico;
    this.edtAno = edtAno;
    this.edtCor = edtCor;
    this.edtModelo = edtModelo;
    this.edtPlaca = edtPlaca;
    this.grupoServico = grupoServico;
    this.grupoVeiculoTipo = grupoVeiculoTipo;
    this.rbCarro = rbCarro;
    this.rbEntregas = rbEntregas;
    this.rbMoto = rbMoto;
    this.rbPassageiros = rbPassageiros;
    this.tilAno = tilAno;
    this.tilModelo = tilModelo;
    this.txtAvisoEntregas = txtAvisoEntregas;
    this.txtTituloServico = txtTituloServico;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the root's layout_ attributes have no parent
   * to build LayoutParams from; the caller adds getRoot() to a container itself.
   */
  @NonNull
  public static FormVeiculoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormVeiculoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build LayoutParams for the parent's type while
    // leaving attachment to the check below.
    View root = inflater.inflate(R.layout.form_veiculo, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // All id lookups happen in bind, so an inflated layout that lacks a required view fails here
    // with bind's exception.
    return bind(root);
  }

  /**
   * Accepts any already-inflated tree, not only one from inflate; the root itself must be a
   * LinearLayout because of the cast at the end.
   */
  @NonNull
  public static FormVeiculoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss, so if edtCor and tilAno are both
      // absent the message names only edtCor; findChildViewById searches the views below rootView.
      id = R.id.boxDadosVeiculo;
      LinearLayout boxDadosVeiculo = ViewBindings.findChildViewById(rootView, id);
      if (boxDadosVeiculo == null) {
        break missingId;
      }

      id = R.id.boxServico;
      LinearLayout boxServico = ViewBindings.findChildViewById(rootView, id);
      if (boxServico == null) {
        break missingId;
      }

      id = R.id.edtAno;
      TextInputEditText edtAno = ViewBindings.findChildViewById(rootView, id);
      if (edtAno == null) {
        break missingId;
      }

      id = R.id.edtCor;
      TextInputEditText edtCor = ViewBindings.findChildViewById(rootView, id);
      if (edtCor == null) {
        break missingId;
      }

      id = R.id.edtModelo;
      TextInputEditText edtModelo = ViewBindings.findChildViewById(rootView, id);
      if (edtModelo == null) {
        break missingId;
      }

      id = R.id.edtPlaca;
      TextInputEditText edtPlaca = ViewBindings.findChildViewById(rootView, id);
      if (edtPlaca == null) {
        break missingId;
      }

      id = R.id.grupoServico;
      RadioGroup grupoServico = ViewBindings.findChildViewById(rootView, id);
      if (grupoServico == null) {
        break missingId;
      }

      id = R.id.grupoVeiculoTipo;
      RadioGroup grupoVeiculoTipo = ViewBindings.findChildViewById(rootView, id);
      if (grupoVeiculoTipo == null) {
        break missingId;
      }

      id = R.id.rbCarro;
      RadioButton rbCarro = ViewBindings.findChildViewById(rootView, id);
      if (rbCarro == null) {
        break missingId;
      }

      id = R.id.rbEntregas;
      RadioButton rbEntregas = ViewBindings.findChildViewById(rootView, id);
      if (rbEntregas == null) {
        break missingId;
      }

      id = R.id.rbMoto;
      RadioButton rbMoto = ViewBindings.findChildViewById(rootView, id);
      if (rbMoto == null) {
        break missingId;
      }

      id = R.id.rbPassageiros;
      RadioButton rbPassageiros = ViewBindings.findChildViewById(rootView, id);
      if (rbPassageiros == null) {
        break missingId;
      }

      id = R.id.tilAno;
      TextInputLayout tilAno = ViewBindings.findChildViewById(rootView, id);
      if (tilAno == null) {
        break missingId;
      }

      id = R.id.tilModelo;
      TextInputLayout tilModelo = ViewBindings.findChildViewById(rootView, id);
      if (tilModelo == null) {
        break missingId;
      }

      id = R.id.txtAvisoEntregas;
      TextView txtAvisoEntregas = ViewBindings.findChildViewById(rootView, id);
      if (txtAvisoEntregas == null) {
        break missingId;
      }

      id = R.id.txtTituloServico;
      TextView txtTituloServico = ViewBindings.findChildViewById(rootView, id);
      if (txtTituloServico == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed; the cast still throws ClassCastException
      // if the root is not a LinearLayout.
      return new FormVeiculoBinding((LinearLayout) rootView, boxDadosVeiculo, boxServico, edtAno,
          edtCor, edtModelo, edtPlaca, grupoServico, grupoVeiculoTipo, rbCarro, rbEntregas, rbMoto,
          rbPassageiros, tilAno, tilModelo, txtAvisoEntregas, txtTituloServico);
    }
    // getResourceName turns the numeric id into its package:id/name form, so a missing edtCor
    // gives a message ending in id/edtCor.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked NullPointerException, so nothing forces callers to catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
