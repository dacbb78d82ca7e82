/*
 * Binds the barra_topo layout. The inflate overloads build the tree, and bind finds its six views
 * by id in declaration order before the private constructor stores them. A missing view, or a root
 * that is not a LinearLayout, makes bind throw. ActivityTrajetoBinding and ActivityVeiculosBinding
 * call bind on the view they find under id barra.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

public final class BarraTopoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnMenu;

  @NonNull
  public final ImageButton btnVoltar;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final LinearLayout linhaUsuario;

  @NonNull
  public final TextView txtNomeBarra;

  @NonNull
  public final TextView txtTituloBarra;

  /**
   * Reached only from bind, after all six views were found.
   */
  private BarraTopoBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnMenu,
      @NonNull ImageButton btnVoltar, @NonNull ImageView imgAvatar,
      @NonNull LinearLayout linhaUsuario, @NonNull TextView txtNomeBarra,
      @NonNull TextView txtTituloBarra) {
    this.rootView = rootView;
    this.btnMenu = btnMenu;
    this.btnVoltar = btnVoltar;
    this.imgAvatar = imgAvatar;
    this.linhaUsuario = linhaUsuario;
    this.txtNomeBarra = txtNomeBarra;
    this.txtTituloBarra = txtTituloBarra;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarraTopoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarraTopoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always false here, since true would make inflate return the parent instead of this layout's
    // root.
    View root = inflater.inflate(R.layout.barra_topo, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also serves nested use: when bound from an outer layout's barra view, rootView is that
   * included view, so it must itself be a LinearLayout.
   */
  @NonNull
  public static BarraTopoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookup order decides which id is named when several are absent: btnMenu is checked first,
    // txtTituloBarra last.
    missingId: {
      id = R.id.btnMenu;
      ImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btnVoltar;
      ImageButton btnVoltar = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltar == null) {
        break missingId;
      }

      id = R.id.imgAvatar;
      ImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.linhaUsuario;
      LinearLayout linhaUsuario = ViewBindings.findChildViewById(rootView, id);
      if (linhaUsuario == null) {
        break missingId;
      }

      id = R.id.txtNomeBarra;
      TextView txtNomeBarra = ViewBindings.findChildViewById(rootView, id);
      if (txtNomeBarra == null) {
        break missingId;
      }

      id = R.id.txtTituloBarra;
      TextView txtTituloBarra = ViewBindings.findChildViewById(rootView, id);
      if (txtTituloBarra == null) {
        break missingId;
      }

      // Argument order must match the constructor, which has two ImageButtons and two TextViews of
      // the same type.
      return new BarraTopoBinding((LinearLayout) rootView, btnMenu, btnVoltar, imgAvatar,
          linhaUsuario, txtNomeBarra, txtTituloBarra);
    }
    // Example message: "Missing required view with ID: br.com.raldafen.corridas:id/btnVoltar".
    String missingId = rootView.getResources().getResourceName(id);
    // When this binding is nested, this exception also leaves the outer bind, naming a bar view
    // instead of an outer one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
