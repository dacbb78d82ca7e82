/*
 * Binds the activity_fotos_entrega layout to typed fields: a LinearLayout root, a nested
 * BarraTopoBinding and eighteen further child views. Among them are three numbered sets, 1 to 3,
 * each made of a FrameLayout, an ImageView and two TextViews. Both inflate overloads end in bind,
 * which searches for each ID in a fixed order. It constructs the binding only after every search
 * succeeds and otherwise throws a NullPointerException naming the first missing ID. The numbered
 * views are held as separate final fields, not as an array or list.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

import com.google.android.material.button.MaterialButton;

public final class ActivityFotosEntregaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding built by wrapping the view with ID barra through BarraTopoBinding.bind.
   */
  @NonNull
  public final BarraTopoBinding barra;

  @NonNull
  public final MaterialButton btnEnviar;

  @NonNull
  public final MaterialButton btnTirar;

  /**
   * img, slot, tirar and vazio share index suffixes 1 to 3, but the lookups search the whole
   * subtree of the root, so each one is found by ID wherever it sits and this class does not
   * relate them to each other.
   */
  @NonNull
  public final ImageView img1;

  @NonNull
  public final ImageView img2;

  @NonNull
  public final ImageView img3;

  @NonNull
  public final FrameLayout slot1;

  @NonNull
  public final FrameLayout slot2;

  @NonNull
  public final FrameLayout slot3;

  @NonNull
  public final TextView tirar1;

  @NonNull
  public final TextView tirar2;

  @NonNull
  public final TextView tirar3;

  /**
   * Like every field here, this one is assigned once from a lookup that bind has already checked
   * for null.
   */
  @NonNull
  public final TextView txtContagem;

  @NonNull
  public final TextView txtErro;

  @NonNull
  public final TextView txtInstrucao;

  @NonNull
  public final TextView txtTitulo;

  @NonNull
  public final TextView vazio1;

  @NonNull
  public final TextView vazio2;

  @NonNull
  public final TextView vazio3;

  /**
   * Twenty parameters, whose order the call at the end of bind must match; several share a type,
   * so swapped arguments of the same type would still compile and bind views to the wrong fields.
   */
  private ActivityFotosEntregaBinding(@NonNull LinearLayout rootView, @NonNull BarraTopoBinding barra,
      @NonNull MaterialButton btnEnviar, @NonNull MaterialButton btnTirar, @NonNull ImageView img1,
      @NonNull ImageView img2, @NonNull ImageView img3, @NonNull FrameLayout slot1,
      @NonNull FrameLayout slot2, @NonNull FrameLayout slot3, @NonNull TextView tirar1,
      @NonNull TextView tirar2, @NonNull TextView tirar3, @NonNull TextView txtContagem,
      @NonNull TextView txtErro, @NonNull TextView txtInstrucao, @NonNull TextView txtTitulo,
      @NonNull TextView vazio1, @NonNull TextView vazio2, @NonNull TextView vazio3) {
    this.rootView = rootView;
    this.barra = barra;
    this.btnEnviar = btnEnviar;
    this.btnTirar = btnTirar;
    this.img1 = img1;
    this.img2 = img2;
    this.img3 = img3;
    this.slot1 = slot1;
    this.slot2 = slot2;
    this.slot3 = slot3;
    this.tirar1 = tirar1;
    this.tirar2 = tirar2;
    this.tirar3 = tirar3;
    this.txtContagem = txtContagem;
    this.txtErro = txtErro;
    this.txtInstrucao = txtInstrucao;
    this.txtTitulo = txtTitulo;
    this.vazio1 = vazio1;
    this.vazio2 = vazio2;
    this.vazio3 = vazio3;
  }

  /**
   * Returns the LinearLayout passed to bind, typed so that callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFotosEntregaBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params from a container and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFotosEntregaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded, so the call returns the inflated root itself; a non-null
    // parent only shapes its layout params.
    View root = inflater.inflate(R.layout.activity_fotos_entrega, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFotosEntregaBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early; id then holds the ID that was not found.
    int id;
    // Nineteen lookups run in field order starting with barra, and the first null skips the rest;
    // if img2 and vazio1 are both absent, the exception names img2 because it is searched earlier.
    missingId: {
      id = R.id.barra;
      View barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }
      // The barra view is wrapped before any other child is searched.
      BarraTopoBinding barra_ = BarraTopoBinding.bind(barra);

      id = R.id.btnEnviar;
      MaterialButton btnEnviar = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviar == null) {
        break missingId;
      }

      id = R.id.btnTirar;
      MaterialButton btnTirar = ViewBindings.findChildViewById(rootView, id);
      if (btnTirar == null) {
        break missingId;
      }

      // Each numbered view is required on its own: losing any one of img1 to img3 fails the whole
      // bind rather than leaving that set unbound.
      id = R.id.img1;
      ImageView img1 = ViewBindings.findChildViewById(rootView, id);
      if (img1 == null) {
        break missingId;
      }

      id = R.id.img2;
      ImageView img2 = ViewBindings.findChildViewById(rootView, id);
      if (img2 == null) {
        break missingId;
      }

      id = R.id.img3;
      ImageView img3 = ViewBindings.findChildViewById(rootView, id);
      if (img3 == null) {
        break missingId;
      }

      id = R.id.slot1;
      FrameLayout slot1 = ViewBindings.findChildViewById(rootView, id);
      if (slot1 == null) {
        break missingId;
      }

      id = R.id.slot2;
      FrameLayout slot2 = ViewBindings.findChildViewById(rootView, id);
      if (slot2 == null) {
        break missingId;
      }

      id = R.id.slot3;
      FrameLayout slot3 = ViewBindings.findChildViewById(rootView, id);
      if (slot3 == null) {
        break missingId;
      }

      id = R.id.tirar1;
      TextView tirar1 = ViewBindings.findChildViewById(rootView, id);
      if (tirar1 == null) {
        break missingId;
      }

      id = R.id.tirar2;
      TextView tirar2 = ViewBindings.findChildViewById(rootView, id);
      if (tirar2 == null) {
        break missingId;
      }

      id = R.id.tirar3;
      TextView tirar3 = ViewBindings.findChildViewById(rootView, id);
      if (tirar3 == null) {
        break missingId;
      }

      id = R.id.txtContagem;
      TextView txtContagem = ViewBindings.findChildViewById(rootView, id);
      if (txtContagem == null) {
        break missingId;
      }

      id = R.id.txtErro;
      TextView txtErro = ViewBindings.findChildViewById(rootView, id);
      if (txtErro == null) {
        break missingId;
      }

      id = R.id.txtInstrucao;
      TextView txtInstrucao = ViewBindings.findChildViewById(rootView, id);
      if (txtInstrucao == null) {
        break missingId;
      }

      id = R.id.txtTitulo;
      TextView txtTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtTitulo == null) {
        break missingId;
      }

      id = R.id.vazio1;
      TextView vazio1 = ViewBindings.findChildViewById(rootView, id);
      if (vazio1 == null) {
        break missingId;
      }

      id = R.id.vazio2;
      TextView vazio2 = ViewBindings.findChildViewById(rootView, id);
      if (vazio2 == null) {
        break missingId;
      }

      id = R.id.vazio3;
      TextView vazio3 = ViewBindings.findChildViewById(rootView, id);
      if (vazio3 == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; rootView must be a LinearLayout for the
      // cast.
      return new ActivityFotosEntregaBinding((LinearLayout) rootView, barra_, btnEnviar, btnTirar,
          img1, img2, img3, slot1, slot2, slot3, tirar1, tirar2, tirar3, txtContagem, txtErro,
          txtInstrucao, txtTitulo, vazio1, vazio2, vazio3);
    }
    // getResourceName gives the package:type/entry name of the ID that was not found, for a
    // readable exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
