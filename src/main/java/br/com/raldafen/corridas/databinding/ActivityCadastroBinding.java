/*
 * Maps the activity_cadastro layout to typed fields. inflate builds the view tree, attaches it to
 * a parent if asked, and passes the root to bind. bind looks up each required view by id in a
 * fixed order and wraps the vehicle form's view in its own binding. Only after the last lookup
 * does it build the instance through the private constructor. The first absent id stops the
 * lookups and becomes a NullPointerException naming that resource, so the layout and this class
 * must keep the same ids.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds the ScrollView root of activity_cadastro, the vehicle form's nested binding and the
 * sign-up views found by id. All fields are set only once every lookup in bind has succeeded.
 */
public final class ActivityCadastroBinding implements ViewBinding {
  /**
   * Kept private and typed as ScrollView. Callers reach it only through getRoot, which returns
   * that narrower type instead of a plain View.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is final and non-null once construction ends, because bind calls the
   * constructor only after every lookup has returned a view.
   */
  @NonNull
  public final LinearLayout boxCodigo;

  @NonNull
  public final LinearLayout boxDocs;

  @NonNull
  public final MaterialButton btnConfirmarCodigo;

  @NonNull
  public final MaterialButton btnCriar;

  @NonNull
  public final MaterialButton btnEnviarCodigo;

  @NonNull
  public final MaterialButton btnFoto;

  @NonNull
  public final CheckBox chkAceite;

  @NonNull
  public final CheckBox chkEar;

  @NonNull
  public final TextInputEditText edtBairro;

  @NonNull
  public final TextInputEditText edtCep;

  @NonNull
  public final TextInputEditText edtCidade;

  @NonNull
  public final TextInputEditText edtCnh;

  @NonNull
  public final TextInputEditText edtCodigo;

  @NonNull
  public final TextInputEditText edtComplemento;

  @NonNull
  public final TextInputEditText edtCpf;

  @NonNull
  public final TextInputEditText edtEmail;

  @NonNull
  public final TextInputEditText edtNome;

  @NonNull
  public final TextInputEditText edtNumero;

  @NonNull
  public final TextInputEditText edtRua;

  @NonNull
  public final TextInputEditText edtSenha;

  @NonNull
  public final TextInputEditText edtSenha2;

  @NonNull
  public final TextInputEditText edtTelefone;

  @NonNull
  public final TextInputEditText edtUf;

  /**
   * Unlike its neighbours, this field holds a binding, not a view. bind finds the view with the
   * formVeiculo id and hands it to FormVeiculoBinding.bind, so that form's children are reached
   * through this object.
   */
  @NonNull
  public final FormVeiculoBinding formVeiculo;

  @NonNull
  public final LinearLayout grupoVeiculo;

  @NonNull
  public final ImageView imgFoto;

  @NonNull
  public final LinearLayout listaDocs;

  @NonNull
  public final LinearLayout optEntregas;

  @NonNull
  public final LinearLayout optMotorista;

  @NonNull
  public final LinearLayout optPassageiro;

  @NonNull
  public final SwitchMaterial swEntregas;

  @NonNull
  public final SwitchMaterial swMotorista;

  @NonNull
  public final SwitchMaterial swPassageiro;

  @NonNull
  public final TextInputLayout tilCnh;

  @NonNull
  public final TextInputLayout tilCpf;

  @NonNull
  public final TextView tituloDocs;

  @NonNull
  public final TextView txtAvisoEnvio;

  @NonNull
  public final TextView txtAvisoOsasco;

  @NonNull
  public final TextView txtCepStatus;

  @NonNull
  public final TextView txtDocsAjuda;

  @NonNull
  public final TextView txtEmailOk;

  @NonNull
  public final TextView txtErro;

  @NonNull
  public final TextView txtTempoCodigo;

  @NonNull
  public final TextView txtTipoAjuda;

  /**
   * Private, so instances come only from inflate or bind, which pass views already checked for
   * null; the constructor itself checks nothing.
   */
  private ActivityCadastroBinding(@NonNull ScrollView rootView, @NonNull LinearLayout boxCodigo,
      @NonNull LinearLayout boxDocs, @NonNull MaterialButton btnConfirmarCodigo,
      @NonNull MaterialButton btnCriar, @NonNull MaterialButton btnEnviarCodigo,
      @NonNull MaterialButton btnFoto, @NonNull CheckBox chkAceite, @NonNull CheckBox chkEar,
      @NonNull TextInputEditText edtBairro, @NonNull TextInputEditText edtCep,
      @NonNull TextInputEditText edtCidade, @NonNull TextInputEditText edtCnh,
      @NonNull TextInputEditText edtCodigo, @NonNull TextInputEditText edtComplemento,
      @NonNull TextInputEditText edtCpf, @NonNull TextInputEditText edtEmail,
      @NonNull TextInputEditText edtNome, @NonNull TextInputEditText edtNumero,
      @NonNull TextInputEditText edtRua, @NonNull TextInputEditText edtSenha,
      @NonNull TextInputEditText edtSenha2, @NonNull TextInputEditText edtTelefone,
      @NonNull TextInputEditText edtUf, @NonNull FormVeiculoBinding formVeiculo,
      @NonNull LinearLayout grupoVeiculo, @NonNull ImageView imgFoto,
      @NonNull LinearLayout listaDocs, @NonNull LinearLayout optEntregas,
      @NonNull LinearLayout optMotorista, @NonNull LinearLayout optPassageiro,
      @NonNull SwitchMaterial swEntregas, @NonNull SwitchMaterial swMotorista,
      @NonNull SwitchMaterial swPassageiro, @NonNull TextInputLayout tilCnh,
      @NonNull TextInputLayout tilCpf, @NonNull TextView tituloDocs,
      @NonNull TextView txtAvisoEnvio, @NonNull TextView txtAvisoOsasco,
      @NonNull TextView txtCepStatus, @NonNull TextView txtDocsAjuda, @NonNull TextView txtEmailOk,
      @NonNull TextView txtErro, @NonNull TextView txtTempoCodigo, @NonNull TextView txtTipoAjuda) {
    // Parameters arrive in the same order as the arguments in bind's constructor call. Many
    // consecutive parameters share a type, such as the run of TextInputEditText, so a swapped pair
    // would still compile; the order must therefore match field by field.
    this.rootView = rootView;
    this.boxCodigo = boxCodigo;
    this.boxDocs = boxDocs;
    this.btnConfirmarCodigo = btnConfirmarCodigo;
    this.btnCriar = btnCriar;
    this.btnEnviarCodigo = btnEnviarCodigo;
    this.btnFoto = btnFoto;
    this.chkAceite = chkAceite;
    this.chkEar = chkEar;
    this.edtBairro = edtBairro;
    this.edtCep = edtCep;
    this.edtCidade = edtCidade;
    this.edtCnh = edtCnh;
    this.edtCodigo = edtCodigo;
    this.edtComplemento = edtComplemento;
    this.edtCpf = edtCpf;
    this.edtEmail = edtEmail;
    this.edtNome = edtNome;
    this.edtNumero = edtNumero;
    this.edtRua = edtRua;
    this.edtSenha = edtSenha;
    this.edtSenha2 = edtSenha2;
    this.edtTelefone = edtTelefone;
    this.edtUf = edtUf;
    // Stores the nested binding, not the raw view that was found for the formVeiculo id.
    this.formVeiculo = formVeiculo;
    this.grupoVeiculo = grupoVeiculo;
    this.imgFoto = imgFoto;
    this.listaDocs = listaDocs;
    this.optEntregas = optEntregas;
    this.optMotorista = optMotorista;
    this.optPassageiro = optPassageiro;
    this.swEntregas = swEntregas;
    this.swMotorista = swMotorista;
    this.swPassageiro = swPassageiro;
    this.tilCnh = tilCnh;
    this.tilCpf = tilCpf;
    this.tituloDocs = tituloDocs;
    this.txtAvisoEnvio = txtAvisoEnvio;
    this.txtAvisoOsasco = txtAvisoOsasco;
    this.txtCepStatus = txtCepStatus;
    this.txtDocsAjuda = txtDocsAjuda;
    this.txtEmailOk = txtEmailOk;
    this.txtErro = txtErro;
    this.txtTempoCodigo = txtTempoCodigo;
    this.txtTipoAjuda = txtTipoAjuda;
  }

  /**
   * Fulfils ViewBinding.getRoot with a ScrollView return type, so an activity can pass it to
   * setContentView or use it as a ScrollView without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Builds the tree with no parent and leaves it unattached, so the caller decides where the
   * returned root goes.
   */
  @NonNull
  public static ActivityCadastroBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the attach branch in the overload below is skipped.
    return inflate(inflater, null, false);
  }

  /**
   * The parent is optional, but attachToParent true requires a non-null parent, because it is
   * dereferenced directly when attaching.
   */
  @NonNull
  public static ActivityCadastroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when the caller asks to attach, so the
    // returned view is the layout's own root rather than the parent. A non-null parent still
    // supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_cadastro, parent, false);
    // Attaching is done here by hand instead; with attachToParent true and a null parent, this
    // addView call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, and the lookups start from root, so the parent's other
    // children are never searched.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, as long as that tree has every id looked up below
   * under a ScrollView root. The order of the lookups only decides which id the error names when
   * several are absent.
   */
  @NonNull
  public static ActivityCadastroBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early; id then holds the ID that was not found.
    int id;
    missingId: {
      // id is overwritten just before each lookup, so after a break it still holds the id that
      // failed. For example, if boxCodigo is present but boxDocs is absent, the break at the
      // boxDocs check leaves id equal to R.id.boxDocs.
      id = R.id.boxCodigo;
      // findChildViewById is generic, so its result is cast to the declared local type here. A
      // view with the right id but an unrelated class raises ClassCastException on such a line,
      // not the missing-view error at the end.
      LinearLayout boxCodigo = ViewBindings.findChildViewById(rootView, id);
      if (boxCodigo == null) {
        break missingId;
      }

      id = R.id.boxDocs;
      LinearLayout boxDocs = ViewBindings.findChildViewById(rootView, id);
      if (boxDocs == null) {
        break missingId;
      }

      id = R.id.btnConfirmarCodigo;
      MaterialButton btnConfirmarCodigo = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmarCodigo == null) {
        break missingId;
      }

      id = R.id.btnCriar;
      MaterialButton btnCriar = ViewBindings.findChildViewById(rootView, id);
      if (btnCriar == null) {
        break missingId;
      }

      id = R.id.btnEnviarCodigo;
      MaterialButton btnEnviarCodigo = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviarCodigo == null) {
        break missingId;
      }

      id = R.id.btnFoto;
      MaterialButton btnFoto = ViewBindings.findChildViewById(rootView, id);
      if (btnFoto == null) {
        break missingId;
      }

      id = R.id.chkAceite;
      CheckBox chkAceite = ViewBindings.findChildViewById(rootView, id);
      if (chkAceite == null) {
        break missingId;
      }

      id = R.id.chkEar;
      CheckBox chkEar = ViewBindings.findChildViewById(rootView, id);
      if (chkEar == null) {
        break missingId;
      }

      id = R.id.edtBairro;
      TextInputEditText edtBairro = ViewBindings.findChildViewById(rootView, id);
      if (edtBairro == null) {
        break missingId;
      }

      id = R.id.edtCep;
      TextInputEditText edtCep = ViewBindings.findChildViewById(rootView, id);
      if (edtCep == null) {
        break missingId;
      }

      id = R.id.edtCidade;
      TextInputEditText edtCidade = ViewBindings.findChildViewById(rootView, id);
      if (edtCidade == null) {
        break missingId;
      }

      id = R.id.edtCnh;
      TextInputEditText edtCnh = ViewBindings.findChildViewById(rootView, id);
      if (edtCnh == null) {
        break missingId;
      }

      id = R.id.edtCodigo;
      TextInputEditText edtCodigo = ViewBindings.findChildViewById(rootView, id);
      if (edtCodigo == null) {
        break missingId;
      }

      id = R.id.edtComplemento;
      TextInputEditText edtComplemento = ViewBindings.findChildViewById(rootView, id);
      if (edtComplemento == null) {
        break missingId;
      }

      id = R.id.edtCpf;
      TextInputEditText edtCpf = ViewBindings.findChildViewById(rootView, id);
      if (edtCpf == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      TextInputEditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.edtNome;
      TextInputEditText edtNome = ViewBindings.findChildViewById(rootView, id);
      if (edtNome == null) {
        break missingId;
      }

      id = R.id.edtNumero;
      TextInputEditText edtNumero = ViewBindings.findChildViewById(rootView, id);
      if (edtNumero == null) {
        break missingId;
      }

      id = R.id.edtRua;
      TextInputEditText edtRua = ViewBindings.findChildViewById(rootView, id);
      if (edtRua == null) {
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

      id = R.id.edtTelefone;
      TextInputEditText edtTelefone = ViewBindings.findChildViewById(rootView, id);
      if (edtTelefone == null) {
        break missingId;
      }

      id = R.id.edtUf;
      TextInputEditText edtUf = ViewBindings.findChildViewById(rootView, id);
      if (edtUf == null) {
        break missingId;
      }

      id = R.id.formVeiculo;
      // Kept as plain View, since only its presence is checked here; its type is left to
      // FormVeiculoBinding.bind.
      View formVeiculo = ViewBindings.findChildViewById(rootView, id);
      if (formVeiculo == null) {
        break missingId;
      }
      // The nested form is bound as soon as its root is found, so any failure inside
      // FormVeiculoBinding.bind surfaces here, before grupoVeiculo and the ids after it are
      // checked.
      FormVeiculoBinding binding_formVeiculo = FormVeiculoBinding.bind(formVeiculo);

      // Lookups resume on the outer root; ids inside the vehicle form are not looked up again by
      // this method.
      id = R.id.grupoVeiculo;
      LinearLayout grupoVeiculo = ViewBindings.findChildViewById(rootView, id);
      if (grupoVeiculo == null) {
        break missingId;
      }

      id = R.id.imgFoto;
      ImageView imgFoto = ViewBindings.findChildViewById(rootView, id);
      if (imgFoto == null) {
        break missingId;
      }

      id = R.id.listaDocs;
      LinearLayout listaDocs = ViewBindings.findChildViewById(rootView, id);
      if (listaDocs == null) {
        break missingId;
      }

      id = R.id.optEntregas;
      LinearLayout optEntregas = ViewBindings.findChildViewById(rootView, id);
      if (optEntregas == null) {
        break missingId;
      }

      id = R.id.optMotorista;
      LinearLayout optMotorista = ViewBindings.findChildViewById(rootView, id);
      if (optMotorista == null) {
        break missingId;
      }

      id = R.id.optPassageiro;
      LinearLayout optPassageiro = ViewBindings.findChildViewById(rootView, id);
      if (optPassageiro == null) {
        break missingId;
      }

      id = R.id.swEntregas;
      SwitchMaterial swEntregas = ViewBindings.findChildViewById(rootView, id);
      if (swEntregas == null) {
        break missingId;
      }

      id = R.id.swMotorista;
      SwitchMaterial swMotorista = ViewBindings.findChildViewById(rootView, id);
      if (swMotorista == null) {
        break missingId;
      }

      id = R.id.swPassageiro;
      SwitchMaterial swPassageiro = ViewBindings.findChildViewById(rootView, id);
      if (swPassageiro == null) {
        break missingId;
      }

      id = R.id.tilCnh;
      TextInputLayout tilCnh = ViewBindings.findChildViewById(rootView, id);
      if (tilCnh == null) {
        break missingId;
      }

      id = R.id.tilCpf;
      TextInputLayout tilCpf = ViewBindings.findChildViewById(rootView, id);
      if (tilCpf == null) {
        break missingId;
      }

      id = R.id.tituloDocs;
      TextView tituloDocs = ViewBindings.findChildViewById(rootView, id);
      if (tituloDocs == null) {
        break missingId;
      }

      id = R.id.txtAvisoEnvio;
      TextView txtAvisoEnvio = ViewBindings.findChildViewById(rootView, id);
      if (txtAvisoEnvio == null) {
        break missingId;
      }

      id = R.id.txtAvisoOsasco;
      TextView txtAvisoOsasco = ViewBindings.findChildViewById(rootView, id);
      if (txtAvisoOsasco == null) {
        break missingId;
      }

      id = R.id.txtCepStatus;
      TextView txtCepStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtCepStatus == null) {
        break missingId;
      }

      id = R.id.txtDocsAjuda;
      TextView txtDocsAjuda = ViewBindings.findChildViewById(rootView, id);
      if (txtDocsAjuda == null) {
        break missingId;
      }

      id = R.id.txtEmailOk;
      TextView txtEmailOk = ViewBindings.findChildViewById(rootView, id);
      if (txtEmailOk == null) {
        break missingId;
      }

      id = R.id.txtErro;
      TextView txtErro = ViewBindings.findChildViewById(rootView, id);
      if (txtErro == null) {
        break missingId;
      }

      id = R.id.txtTempoCodigo;
      TextView txtTempoCodigo = ViewBindings.findChildViewById(rootView, id);
      if (txtTempoCodigo == null) {
        break missingId;
      }

      // Last lookup: once this check passes, every local passed to the constructor below is
      // non-null.
      id = R.id.txtTipoAjuda;
      TextView txtTipoAjuda = ViewBindings.findChildViewById(rootView, id);
      if (txtTipoAjuda == null) {
        break missingId;
      }

      // The root is cast last, so a root of the wrong type is reported as a ClassCastException,
      // not as a missing ID.
      return new ActivityCadastroBinding((ScrollView) rootView, boxCodigo, boxDocs,
          btnConfirmarCodigo, btnCriar, btnEnviarCodigo, btnFoto, chkAceite, chkEar, edtBairro,
          edtCep, edtCidade, edtCnh, edtCodigo, edtComplemento, edtCpf, edtEmail, edtNome,
          edtNumero, edtRua, edtSenha, edtSenha2, edtTelefone, edtUf, binding_formVeiculo,
          grupoVeiculo, imgFoto, listaDocs, optEntregas, optMotorista, optPassageiro, swEntregas,
          swMotorista, swPassageiro, tilCnh, tilCpf, tituloDocs, txtAvisoEnvio, txtAvisoOsasco,
          txtCepStatus, txtDocsAjuda, txtEmailOk, txtErro, txtTempoCodigo, txtTipoAjuda);
    }
    // Reached only through a break. getResourceName turns the numeric id into a name of the form
    // package:id/entry, for example ending in id/txtErro, so the message says which view is
    // missing rather than printing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so neither bind nor the inflate overloads declare it, and it leaves
    // inflate unchanged when a required view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
