/*
 * Binds the views of the activity_perfil layout to typed fields, including a nested
 * BarraTopoBinding for the included top bar. The inflate overloads create the tree and pass its
 * root to bind. bind first finds the bar's root and wraps it with BarraTopoBinding.bind, then
 * looks up nine more views by id. The constructor is reached only when every lookup succeeds;
 * otherwise bind throws with the name of the first missing id.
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

import com.google.android.material.button.MaterialButton;

public final class ActivityPerfilBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding, not a View: the bar's own child views are reached through this object rather
   * than as fields of this class.
   */
  @NonNull
  public final BarraTopoBinding barra;

  @NonNull
  public final MaterialButton btnTrocarFoto;

  @NonNull
  public final ImageView imgPerfil;

  @NonNull
  public final LinearLayout listaSecoes;

  @NonNull
  public final ProgressBar progresso;

  @NonNull
  public final TextView txtErro;

  @NonNull
  public final TextView txtNomePerfil;

  @NonNull
  public final TextView txtPerfilResumo;

  @NonNull
  public final TextView txtPerfilSituacao;

  @NonNull
  public final TextView txtPerfilTipo;

  /**
   * Private so instances come only from bind, after every view and the nested binding have been
   * resolved.
   */
  private ActivityPerfilBinding(@NonNull LinearLayout rootView, @NonNull BarraTopoBinding barra,
      @NonNull MaterialButton btnTrocarFoto, @NonNull ImageView imgPerfil,
      @NonNull LinearLayout listaSecoes, @NonNull ProgressBar progresso, @NonNull TextView txtErro,
      @NonNull TextView txtNomePerfil, @NonNull TextView txtPerfilResumo,
      @NonNull TextView txtPerfilSituacao, @NonNull TextView txtPerfilTipo) {
    this.rootView = rootView;
    this.barra = barra;
    this.btnTrocarFoto = btnTrocarFoto;
    this.imgPerfil = imgPerfil;
    this.listaSecoes = listaSecoes;
    this.progresso = progresso;
    this.txtErro = txtErro;
    this.txtNomePerfil = txtNomePerfil;
    this.txtPerfilResumo = txtPerfilResumo;
    this.txtPerfilSituacao = txtPerfilSituacao;
    this.txtPerfilTipo = txtPerfilTipo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPerfilBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller must place getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPerfilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; attachment happens through addView below,
    // which needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.activity_perfil, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPerfilBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.barra;
      // Looked up as a plain View because only its root is needed here; its children are resolved
      // by BarraTopoBinding.bind on the next step.
      View barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }
      // The nested binding is built before the remaining lookups, so a problem inside the bar
      // surfaces before any of this layout's later views are checked.
      BarraTopoBinding binding_barra = BarraTopoBinding.bind(barra);

      // From here on each view is checked in field order; for example, if imgPerfil and txtErro
      // are both absent, the reported id is imgPerfil, because the block is left at the first
      // failure.
      id = R.id.btnTrocarFoto;
      MaterialButton btnTrocarFoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTrocarFoto == null) {
        break missingId;
      }

      id = R.id.imgPerfil;
      ImageView imgPerfil = ViewBindings.findChildViewById(rootView, id);
      if (imgPerfil == null) {
        break missingId;
      }

      id = R.id.listaSecoes;
      LinearLayout listaSecoes = ViewBindings.findChildViewById(rootView, id);
      if (listaSecoes == null) {
        break missingId;
      }

      id = R.id.progresso;
      ProgressBar progresso = ViewBindings.findChildViewById(rootView, id);
      if (progresso == null) {
        break missingId;
      }

      id = R.id.txtErro;
      TextView txtErro = ViewBindings.findChildViewById(rootView, id);
      if (txtErro == null) {
        break missingId;
      }

      id = R.id.txtNomePerfil;
      TextView txtNomePerfil = ViewBindings.findChildViewById(rootView, id);
      if (txtNomePerfil == null) {
        break missingId;
      }

      id = R.id.txtPerfilResumo;
      TextView txtPerfilResumo = ViewBindings.findChildViewById(rootView, id);
      if (txtPerfilResumo == null) {
        break missingId;
      }

      id = R.id.txtPerfilSituacao;
      TextView txtPerfilSituacao = ViewBindings.findChildViewById(rootView, id);
      if (txtPerfilSituacao == null) {
        break missingId;
      }

      id = R.id.txtPerfilTipo;
      TextView txtPerfilTipo = ViewBindings.findChildViewById(rootView, id);
      if (txtPerfilTipo == null) {
        break missingId;
      }

      // Every lookup has succeeded here, so all ten fields, the nested binding included, are
      // non-null.
      return new ActivityPerfilBinding((LinearLayout) rootView, binding_barra, btnTrocarFoto,
          imgPerfil, listaSecoes, progresso, txtErro, txtNomePerfil, txtPerfilResumo,
          txtPerfilSituacao, txtPerfilTipo);
    }
    // id still holds the value set just before the failed lookup, and getResourceName turns it
    // into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
