/*
 * Binds the views of the activity_ligacao layout to typed public fields so callers reach them
 * without repeated lookups. The inflate overloads build the view tree from the layout, optionally
 * add it to a parent, and pass the root to bind. bind finds eleven required views by id and calls
 * the private constructor only when every one is found. A layout lacking any of them makes bind
 * throw, so a partial binding is never returned.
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

public final class ActivityLigacaoBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed through getRoot; bind casts the given root to
   * LinearLayout, so a layout with another root type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout boxControles;

  @NonNull
  public final LinearLayout boxRecebendo;

  @NonNull
  public final MaterialButton btnAtender;

  @NonNull
  public final MaterialButton btnDesligar;

  @NonNull
  public final MaterialButton btnMudo;

  @NonNull
  public final MaterialButton btnRecusar;

  @NonNull
  public final MaterialButton btnVivaVoz;

  @NonNull
  public final TextView txtEstado;

  @NonNull
  public final TextView txtInicial;

  @NonNull
  public final TextView txtNome;

  @NonNull
  public final TextView txtSeguro;

  /**
   * Private so instances come only from bind, which has already checked each argument for null.
   */
  private ActivityLigacaoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout boxControles,
      @NonNull LinearLayout boxRecebendo, @NonNull MaterialButton btnAtender,
      @NonNull MaterialButton btnDesligar, @NonNull MaterialButton btnMudo,
      @NonNull MaterialButton btnRecusar, @NonNull MaterialButton btnVivaVoz,
      @NonNull TextView txtEstado, @NonNull TextView txtInicial, @NonNull TextView txtNome,
      @NonNull TextView txtSeguro) {
    this.rootView = rootView;
    this.boxControles = boxControles;
    this.boxRecebendo = boxRecebendo;
    this.btnAtender = btnAtender;
    this.btnDesligar = btnDesligar;
    this.btnMudo = btnMudo;
    this.btnRecusar = btnRecusar;
    this.btnVivaVoz = btnVivaVoz;
    this.txtEstado = txtEstado;
    this.txtInicial = txtInicial;
    this.txtNome = txtNome;
    this.txtSeguro = txtSeguro;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached anywhere and its layout params are not
   * resolved against any container.
   */
  @NonNull
  public static ActivityLigacaoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLigacaoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attachment is
    // always false here and done by addView below, so the root is never added twice.
    View root = inflater.inflate(R.layout.activity_ligacao, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLigacaoBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // Lookups run in field order; for example, if btnMudo is absent, the five views before it
      // are found, id still holds R.id.btnMudo when the block is left, and the exception names
      // that id.
      id = R.id.boxControles;
      LinearLayout boxControles = ViewBindings.findChildViewById(rootView, id);
      if (boxControles == null) {
        break missingId;
      }

      id = R.id.boxRecebendo;
      LinearLayout boxRecebendo = ViewBindings.findChildViewById(rootView, id);
      if (boxRecebendo == null) {
        break missingId;
      }

      id = R.id.btnAtender;
      MaterialButton btnAtender = ViewBindings.findChildViewById(rootView, id);
      if (btnAtender == null) {
        break missingId;
      }

      id = R.id.btnDesligar;
      MaterialButton btnDesligar = ViewBindings.findChildViewById(rootView, id);
      if (btnDesligar == null) {
        break missingId;
      }

      id = R.id.btnMudo;
      MaterialButton btnMudo = ViewBindings.findChildViewById(rootView, id);
      if (btnMudo == null) {
        break missingId;
      }

      id = R.id.btnRecusar;
      MaterialButton btnRecusar = ViewBindings.findChildViewById(rootView, id);
      if (btnRecusar == null) {
        break missingId;
      }

      id = R.id.btnVivaVoz;
      MaterialButton btnVivaVoz = ViewBindings.findChildViewById(rootView, id);
      if (btnVivaVoz == null) {
        break missingId;
      }

      id = R.id.txtEstado;
      TextView txtEstado = ViewBindings.findChildViewById(rootView, id);
      if (txtEstado == null) {
        break missingId;
      }

      id = R.id.txtInicial;
      TextView txtInicial = ViewBindings.findChildViewById(rootView, id);
      if (txtInicial == null) {
        break missingId;
      }

      id = R.id.txtNome;
      TextView txtNome = ViewBindings.findChildViewById(rootView, id);
      if (txtNome == null) {
        break missingId;
      }

      id = R.id.txtSeguro;
      TextView txtSeguro = ViewBindings.findChildViewById(rootView, id);
      if (txtSeguro == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeeded, so every field of the new binding is
      // non-null.
      return new ActivityLigacaoBinding((LinearLayout) rootView, boxControles, boxRecebendo,
          btnAtender, btnDesligar, btnMudo, btnRecusar, btnVivaVoz, txtEstado, txtInicial, txtNome,
          txtSeguro);
    }
    // getResourceName turns the numeric id into its full resource name for a readable message,
    // using the root view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
