/*
 * Binds the activity_trajeto layout to typed fields. Either inflate overload builds the tree and
 * passes it to bind. bind looks up each required id in a fixed order, wraps barra in a
 * BarraTopoBinding and hands the results to the private constructor. The first id it cannot find
 * aborts the bind with a NullPointerException that names it. A binding therefore exists only when
 * all fifteen fields were found under a LinearLayout root.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

import org.osmdroid.views.MapView;

public final class ActivityTrajetoBinding implements ViewBinding {
  /**
   * Same view that was passed to bind, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for the layout included under barra rather than a raw view; its buttons and
   * texts are reached through barra's own fields.
   */
  @NonNull
  public final BarraTopoBinding barra;

  @NonNull
  public final LinearLayout boxFotosEntrega;

  @NonNull
  public final LinearLayout boxPessoa;

  @NonNull
  public final ImageView imgPessoa;

  @NonNull
  public final LinearLayout listaFotosColeta;

  @NonNull
  public final LinearLayout listaFotosEntrega;

  /**
   * Map widget from osmdroid, found and null-checked like the plain Android views.
   */
  @NonNull
  public final MapView mapa;

  @NonNull
  public final ProgressBar progresso;

  @NonNull
  public final TextView txtFotosColeta;

  @NonNull
  public final TextView txtFotosEntrega;

  @NonNull
  public final TextView txtInfo;

  @NonNull
  public final TextView txtLegenda;

  @NonNull
  public final TextView txtPessoaNome;

  @NonNull
  public final TextView txtPessoaRotulo;

  @NonNull
  public final TextView txtTitulo;

  /**
   * Private, so instances come only from bind after every argument has been checked for null.
   */
  private ActivityTrajetoBinding(@NonNull LinearLayout rootView, @NonNull BarraTopoBinding barra,
      @NonNull LinearLayout boxFotosEntrega, @NonNull LinearLayout boxPessoa,
      @NonNull ImageView imgPessoa, @NonNull LinearLayout listaFotosColeta,
      @NonNull LinearLayout listaFotosEntrega, @NonNull MapView mapa,
      @NonNull ProgressBar progresso, @NonNull TextView txtFotosColeta,
      @NonNull TextView txtFotosEntrega, @NonNull TextView txtInfo, @NonNull TextView txtLegenda,
      @NonNull TextView txtPessoaNome, @NonNull TextView txtPessoaRotulo,
      @NonNull TextView txtTitulo) {
    this.rootView = rootView;
    this.barra = barra;
    this.boxFotosEntrega = boxFotosEntrega;
    this.boxPessoa = boxPessoa;
    this.imgPessoa = imgPessoa;
    this.listaFotosColeta = listaFotosColeta;
    this.listaFotosEntrega = listaFotosEntrega;
    this.mapa = mapa;
    this.progresso = progresso;
    this.txtFotosColeta = txtFotosColeta;
    this.txtFotosEntrega = txtFotosEntrega;
    this.txtInfo = txtInfo;
    this.txtLegenda = txtLegenda;
    this.txtPessoaNome = txtPessoaNome;
    this.txtPessoaRotulo = txtPessoaRotulo;
    this.txtTitulo = txtTitulo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the root's layout_ attributes in the XML are not turned into layout params.
   */
  @NonNull
  public static ActivityTrajetoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrajetoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, because passing true would make inflate return the
    // parent instead of this layout's root. A non-null parent still lets the inflater build layout
    // params that fit it.
    View root = inflater.inflate(R.layout.activity_trajeto, parent, false);
    if (attachToParent) {
      // Precondition: attachToParent true requires a non-null parent, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes an already inflated tree: rootView must be a LinearLayout, since the constructor call
   * casts it, and must hold every id below.
   */
  @NonNull
  public static ActivityTrajetoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookup order fixes which id is reported when several views are absent: barra is checked
    // first, txtTitulo last.
    missingId: {
      id = R.id.barra;
      View barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }
      // Bound at once, so a view missing inside barra throws from BarraTopoBinding.bind with that
      // inner id, before boxFotosEntrega or any later view here is checked.
      BarraTopoBinding binding_barra = BarraTopoBinding.bind(barra);

      id = R.id.boxFotosEntrega;
      LinearLayout boxFotosEntrega = ViewBindings.findChildViewById(rootView, id);
      if (boxFotosEntrega == null) {
        break missingId;
      }

      id = R.id.boxPessoa;
      LinearLayout boxPessoa = ViewBindings.findChildViewById(rootView, id);
      if (boxPessoa == null) {
        break missingId;
      }

      id = R.id.imgPessoa;
      ImageView imgPessoa = ViewBindings.findChildViewById(rootView, id);
      if (imgPessoa == null) {
        break missingId;
      }

      id = R.id.listaFotosColeta;
      LinearLayout listaFotosColeta = ViewBindings.findChildViewById(rootView, id);
      if (listaFotosColeta == null) {
        break missingId;
      }

      id = R.id.listaFotosEntrega;
      LinearLayout listaFotosEntrega = ViewBindings.findChildViewById(rootView, id);
      if (listaFotosEntrega == null) {
        break missingId;
      }

      id = R.id.mapa;
      MapView mapa = ViewBindings.findChildViewById(rootView, id);
      if (mapa == null) {
        break missingId;
      }

      id = R.id.progresso;
      ProgressBar progresso = ViewBindings.findChildViewById(rootView, id);
      if (progresso == null) {
        break missingId;
      }

      id = R.id.txtFotosColeta;
      TextView txtFotosColeta = ViewBindings.findChildViewById(rootView, id);
      if (txtFotosColeta == null) {
        break missingId;
      }

      id = R.id.txtFotosEntrega;
      TextView txtFotosEntrega = ViewBindings.findChildViewById(rootView, id);
      if (txtFotosEntrega == null) {
        break missingId;
      }

      id = R.id.txtInfo;
      TextView txtInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtInfo == null) {
        break missingId;
      }

      id = R.id.txtLegenda;
      TextView txtLegenda = ViewBindings.findChildViewById(rootView, id);
      if (txtLegenda == null) {
        break missingId;
      }

      id = R.id.txtPessoaNome;
      TextView txtPessoaNome = ViewBindings.findChildViewById(rootView, id);
      if (txtPessoaNome == null) {
        break missingId;
      }

      id = R.id.txtPessoaRotulo;
      TextView txtPessoaRotulo = ViewBindings.findChildViewById(rootView, id);
      if (txtPessoaRotulo == null) {
        break missingId;
      }

      id = R.id.txtTitulo;
      TextView txtTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtTitulo == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameters. Many of them share the TextView or
      // LinearLayout type, so a swapped pair would still compile.
      return new ActivityTrajetoBinding((LinearLayout) rootView, binding_barra, boxFotosEntrega,
          boxPessoa, imgPessoa, listaFotosColeta, listaFotosEntrega, mapa, progresso,
          txtFotosColeta, txtFotosEntrega, txtInfo, txtLegenda, txtPessoaNome, txtPessoaRotulo,
          txtTitulo);
    }
    // Turns the numeric id into a readable name of the form package:id/entry, e.g.
    // "br.com.raldafen.corridas:id/mapa" when the map view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, and only the first missing id is named; others may surface once that one is
    // restored.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
