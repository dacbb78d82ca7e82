/*
 * Binds the item_veiculo layout: a RadioButton and four TextViews under their LinearLayout root.
 * inflate builds the tree and calls bind, which finds the five views by id in order. bind throws
 * with the name of the first absent view, so every field of a returned binding is set and
 * non-null.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

public final class ItemVeiculoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed TextView, so bind accepts any TextView or subclass with this id, including a Button;
   * callers get only TextView methods without a cast.
   */
  @NonNull
  public final TextView btnRemover;

  /**
   * Found by its own id; the binding holds no RadioGroup around it.
   */
  @NonNull
  public final RadioButton rbUsar;

  @NonNull
  public final TextView txtDescricao;

  @NonNull
  public final TextView txtSituacao;

  @NonNull
  public final TextView txtTipoServico;

  private ItemVeiculoBinding(@NonNull LinearLayout rootView, @NonNull TextView btnRemover,
      @NonNull RadioButton rbUsar, @NonNull TextView txtDescricao, @NonNull TextView txtSituacao,
      @NonNull TextView txtTipoServico) {
    this.rootView = rootView;
    this.btnRemover = btnRemover;
    this.rbUsar = rbUsar;
    this.txtDescricao = txtDescricao;
    this.txtSituacao = txtSituacao;
    this.txtTipoServico = txtTipoServico;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVeiculoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVeiculoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only; if attachToParent is true, the addView below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_veiculo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVeiculoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // Lookups stop at the first miss, so with both btnRemover and txtSituacao absent only
      // btnRemover is named.
      id = R.id.btnRemover;
      TextView btnRemover = ViewBindings.findChildViewById(rootView, id);
      if (btnRemover == null) {
        break missingId;
      }

      id = R.id.rbUsar;
      RadioButton rbUsar = ViewBindings.findChildViewById(rootView, id);
      if (rbUsar == null) {
        break missingId;
      }

      id = R.id.txtDescricao;
      TextView txtDescricao = ViewBindings.findChildViewById(rootView, id);
      if (txtDescricao == null) {
        break missingId;
      }

      id = R.id.txtSituacao;
      TextView txtSituacao = ViewBindings.findChildViewById(rootView, id);
      if (txtSituacao == null) {
        break missingId;
      }

      id = R.id.txtTipoServico;
      TextView txtTipoServico = ViewBindings.findChildViewById(rootView, id);
      if (txtTipoServico == null) {
        break missingId;
      }

      // Built only after all five lookups succeed; the root cast throws ClassCastException if
      // item_veiculo's top element is not a LinearLayout.
      return new ItemVeiculoBinding((LinearLayout) rootView, btnRemover, rbUsar, txtDescricao,
          txtSituacao, txtTipoServico);
    }
    // Example: if txtTipoServico is the only absent view, the four earlier lookups pass, id holds
    // R.id.txtTipoServico, and the message ends in id/txtTipoServico.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
