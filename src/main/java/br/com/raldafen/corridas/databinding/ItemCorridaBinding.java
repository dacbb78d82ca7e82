/*
 * Binds the item_corrida layout, holding three MaterialButtons and seven TextViews next to the
 * LinearLayout root. inflate builds the tree, bind resolves the ten views by id, and the private
 * constructor stores them as final fields. bind throws before constructing if any of the ten is
 * absent, so code holding a binding can set texts and click listeners without null checks.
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

public final class ItemCorridaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three buttons are typed MaterialButton, so the views with these ids must be that class or
   * a subclass; any other widget type fails with ClassCastException at the assignment in bind.
   */
  @NonNull
  public final MaterialButton btnCancelar;

  @NonNull
  public final MaterialButton btnConversa;

  @NonNull
  public final MaterialButton btnTrajeto;

  @NonNull
  public final TextView txtData;

  @NonNull
  public final TextView txtDestino;

  @NonNull
  public final TextView txtHorarios;

  @NonNull
  public final TextView txtOrigem;

  @NonNull
  public final TextView txtPessoa;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtValor;

  /**
   * Called only from bind, after every lookup has returned a non-null view.
   */
  private ItemCorridaBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnCancelar,
      @NonNull MaterialButton btnConversa, @NonNull MaterialButton btnTrajeto,
      @NonNull TextView txtData, @NonNull TextView txtDestino, @NonNull TextView txtHorarios,
      @NonNull TextView txtOrigem, @NonNull TextView txtPessoa, @NonNull TextView txtStatus,
      @NonNull TextView txtValor) {
    this.rootView = rootView;
    this.btnCancelar = btnCancelar;
    this.btnConversa = btnConversa;
    this.btnTrajeto = btnTrajeto;
    this.txtData = txtData;
    this.txtDestino = txtDestino;
    this.txtHorarios = txtHorarios;
    this.txtOrigem = txtOrigem;
    this.txtPessoa = txtPessoa;
    this.txtStatus = txtStatus;
    this.txtValor = txtValor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCorridaBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCorridaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false keeps the inflater from attaching, so attachment happens
    // only through the addView below.
    View root = inflater.inflate(R.layout.item_corrida, parent, false);
    // A true attachToParent with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCorridaBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // The id variable always holds the last id tried, so after a break the message names the
      // earliest absent view in this order.
      id = R.id.btnCancelar;
      MaterialButton btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
        break missingId;
      }

      id = R.id.btnConversa;
      MaterialButton btnConversa = ViewBindings.findChildViewById(rootView, id);
      if (btnConversa == null) {
        break missingId;
      }

      id = R.id.btnTrajeto;
      MaterialButton btnTrajeto = ViewBindings.findChildViewById(rootView, id);
      if (btnTrajeto == null) {
        break missingId;
      }

      id = R.id.txtData;
      TextView txtData = ViewBindings.findChildViewById(rootView, id);
      if (txtData == null) {
        break missingId;
      }

      id = R.id.txtDestino;
      TextView txtDestino = ViewBindings.findChildViewById(rootView, id);
      if (txtDestino == null) {
        break missingId;
      }

      id = R.id.txtHorarios;
      TextView txtHorarios = ViewBindings.findChildViewById(rootView, id);
      if (txtHorarios == null) {
        break missingId;
      }

      id = R.id.txtOrigem;
      TextView txtOrigem = ViewBindings.findChildViewById(rootView, id);
      if (txtOrigem == null) {
        break missingId;
      }

      id = R.id.txtPessoa;
      TextView txtPessoa = ViewBindings.findChildViewById(rootView, id);
      if (txtPessoa == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txtValor;
      TextView txtValor = ViewBindings.findChildViewById(rootView, id);
      if (txtValor == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root type throws ClassCastException here
      // even after all ten lookups pass.
      return new ItemCorridaBinding((LinearLayout) rootView, btnCancelar, btnConversa, btnTrajeto,
          txtData, txtDestino, txtHorarios, txtOrigem, txtPessoa, txtStatus, txtValor);
    }
    // Example: with txtPessoa absent, id still holds R.id.txtPessoa, lookups for txtStatus and
    // txtValor never run, and the message ends in id/txtPessoa.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
