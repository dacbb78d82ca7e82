/*
 * Binds the activity_veiculos layout to typed fields. The inflate overloads build the tree and
 * pass it to bind. bind checks each required id in a fixed order and wraps the barra and formNovo
 * includes in their own bindings before calling the private constructor. Any missing view, here or
 * inside either include, makes bind throw a NullPointerException naming it. A binding therefore
 * holds all eighteen fields non-null under a LinearLayout root.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

import com.google.android.material.button.MaterialButton;

/**
 * Holds view references only; it keeps neither the LayoutInflater nor the parent used to build the
 * tree.
 */
public final class ActivityVeiculosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Binding of the layout included under id barra, not a raw view.
   */
  @NonNull
  public final BarraTopoBinding barra;

  @NonNull
  public final LinearLayout boxFormas;

  @NonNull
  public final LinearLayout boxNovo;

  @NonNull
  public final MaterialButton btnCancelarNovo;

  @NonNull
  public final MaterialButton btnNovo;

  @NonNull
  public final MaterialButton btnSalvar;

  @NonNull
  public final MaterialButton btnSalvarFormas;

  /**
   * Also a nested binding: formNovo's own views are reached through this FormVeiculoBinding.
   */
  @NonNull
  public final FormVeiculoBinding formNovo;

  @NonNull
  public final LinearLayout listaDocs;

  @NonNull
  public final LinearLayout listaFormas;

  @NonNull
  public final LinearLayout listaVeiculos;

  @NonNull
  public final ProgressBar progresso;

  @NonNull
  public final ScrollView rolagem;

  @NonNull
  public final TextView tituloCrlv;

  @NonNull
  public final TextView txtAvisoRepasse;

  @NonNull
  public final TextView txtErro;

  @NonNull
  public final TextView txtErroNovo;

  @NonNull
  public final TextView txtOk;

  /**
   * Private; bind is the only route, and it passes every view already checked for null.
   */
  private ActivityVeiculosBinding(@NonNull LinearLayout rootView, @NonNull BarraTopoBinding barra,
      @NonNull LinearLayout boxFormas, @NonNull LinearLayout boxNovo,
      @NonNull MaterialButton btnCancelarNovo, @NonNull MaterialButton btnNovo,
      @NonNull MaterialButton btnSalvar, @NonNull MaterialButton btnSalvarFormas,
      @NonNull FormVeiculoBinding formNovo, @NonNull LinearLayout listaDocs,
      @NonNull LinearLayout listaFormas, @NonNull LinearLayout listaVeiculos,
      @NonNull ProgressBar progresso, @NonNull ScrollView rolagem, @NonNull TextView tituloCrlv,
      @NonNull TextView txtAvisoRepasse, @NonNull TextView txtErro, @NonNull TextView txtErroNovo,
      @NonNull TextView txtOk) {
    this.rootView = rootView;
    this.barra = barra;
    this.boxFormas = boxFormas;
    this.boxNovo = boxNovo;
    this.btnCancelarNovo = btnCancelarNovo;
    this.btnNovo = btnNovo;
    this.btnSalvar = btnSalvar;
    this.btnSalvarFormas = btnSalvarFormas;
    this.formNovo = formNovo;
    this.listaDocs = listaDocs;
    this.listaFormas = listaFormas;
    this.listaVeiculos = listaVeiculos;
    this.progresso = progresso;
    this.rolagem = rolagem;
    this.tituloCrlv = tituloCrlv;
    this.txtAvisoRepasse = txtAvisoRepasse;
    this.txtErro = txtErro;
    this.txtErroNovo = txtErroNovo;
    this.txtOk = txtOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree with no parent, so the root's layout_ XML attributes have no parent to
   * be turned into layout params for.
   */
  @NonNull
  public static ActivityVeiculosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVeiculosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed on here, since true would make inflate return parent rather
    // than the layout's root, which bind needs.
    View root = inflater.inflate(R.layout.activity_veiculos, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; otherwise this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any inflated tree of this layout: the root must be a LinearLayout for the final cast,
   * and lookups stop at the first absent id.
   */
  @NonNull
  public static ActivityVeiculosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookup order fixes which id is reported when several are missing: barra comes first, txtOk
    // last.
    missingId: {
      id = R.id.barra;
      View barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }
      // Bound immediately: a gap inside the bar throws from the nested bind with its own id before
      // boxFormas or any later view is looked for.
      BarraTopoBinding binding_barra = BarraTopoBinding.bind(barra);

      id = R.id.boxFormas;
      LinearLayout boxFormas = ViewBindings.findChildViewById(rootView, id);
      if (boxFormas == null) {
        break missingId;
      }

      id = R.id.boxNovo;
      LinearLayout boxNovo = ViewBindings.findChildViewById(rootView, id);
      if (boxNovo == null) {
        break missingId;
      }

      id = R.id.btnCancelarNovo;
      MaterialButton btnCancelarNovo = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelarNovo == null) {
        break missingId;
      }

      id = R.id.btnNovo;
      MaterialButton btnNovo = ViewBindings.findChildViewById(rootView, id);
      if (btnNovo == null) {
        break missingId;
      }

      id = R.id.btnSalvar;
      MaterialButton btnSalvar = ViewBindings.findChildViewById(rootView, id);
      if (btnSalvar == null) {
        break missingId;
      }

      id = R.id.btnSalvarFormas;
      MaterialButton btnSalvarFormas = ViewBindings.findChildViewById(rootView, id);
      if (btnSalvarFormas == null) {
        break missingId;
      }

      id = R.id.formNovo;
      // Looked up as a plain View because only the nested binding needs its concrete type.
      View formNovo = ViewBindings.findChildViewById(rootView, id);
      if (formNovo == null) {
        break missingId;
      }
      // Any exception from FormVeiculoBinding.bind is not caught here, so listaDocs and the views
      // after it are never looked up.
      FormVeiculoBinding binding_formNovo = FormVeiculoBinding.bind(formNovo);

      id = R.id.listaDocs;
      LinearLayout listaDocs = ViewBindings.findChildViewById(rootView, id);
      if (listaDocs == null) {
        break missingId;
      }

      id = R.id.listaFormas;
      LinearLayout listaFormas = ViewBindings.findChildViewById(rootView, id);
      if (listaFormas == null) {
        break missingId;
      }

      id = R.id.listaVeiculos;
      LinearLayout listaVeiculos = ViewBindings.findChildViewById(rootView, id);
      if (listaVeiculos == null) {
        break missingId;
      }

      id = R.id.progresso;
      ProgressBar progresso = ViewBindings.findChildViewById(rootView, id);
      if (progresso == null) {
        break missingId;
      }

      id = R.id.rolagem;
      ScrollView rolagem = ViewBindings.findChildViewById(rootView, id);
      if (rolagem == null) {
        break missingId;
      }

      id = R.id.tituloCrlv;
      TextView tituloCrlv = ViewBindings.findChildViewById(rootView, id);
      if (tituloCrlv == null) {
        break missingId;
      }

      id = R.id.txtAvisoRepasse;
      TextView txtAvisoRepasse = ViewBindings.findChildViewById(rootView, id);
      if (txtAvisoRepasse == null) {
        break missingId;
      }

      id = R.id.txtErro;
      TextView txtErro = ViewBindings.findChildViewById(rootView, id);
      if (txtErro == null) {
        break missingId;
      }

      id = R.id.txtErroNovo;
      TextView txtErroNovo = ViewBindings.findChildViewById(rootView, id);
      if (txtErroNovo == null) {
        break missingId;
      }

      id = R.id.txtOk;
      TextView txtOk = ViewBindings.findChildViewById(rootView, id);
      if (txtOk == null) {
        break missingId;
      }

      // Argument order follows the constructor. Four MaterialButtons, five TextViews and five
      // LinearLayouts share types, so a swapped pair would compile and bind the wrong view.
      return new ActivityVeiculosBinding((LinearLayout) rootView, binding_barra, boxFormas, boxNovo,
          btnCancelarNovo, btnNovo, btnSalvar, btnSalvarFormas, binding_formNovo, listaDocs,
          listaFormas, listaVeiculos, progresso, rolagem, tituloCrlv, txtAvisoRepasse, txtErro,
          txtErroNovo, txtOk);
    }
    // Maps the id that broke the search to its resource name, e.g.
    // "br.com.raldafen.corridas:id/rolagem" if the scroll view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked NullPointerException carrying the resource name; only the first missing view is
    // reported per call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
