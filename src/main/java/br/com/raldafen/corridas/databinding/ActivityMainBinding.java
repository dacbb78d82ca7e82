/*
 * Binds the four views of the activity_main layout (a status text, a progress bar and two tappable
 * views) to typed fields. inflate creates the tree from the layout and hands its root to bind,
 * which looks up each view by id and builds the binding only when all are present. A missing view
 * ends in a NullPointerException carrying its resource name.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root cast from the view given to bind; a layout whose root is not a LinearLayout fails with a
   * ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSair;

  @NonNull
  public final MaterialButton btnTentar;

  @NonNull
  public final ProgressBar progresso;

  @NonNull
  public final TextView txtStatus;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSair,
      @NonNull MaterialButton btnTentar, @NonNull ProgressBar progresso,
      @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.btnSair = btnSair;
    this.btnTentar = btnTentar;
    this.progresso = progresso;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here; it is never attached by the inflater, and
    // addView below does so only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // Lookups run in field order, so with both btnTentar and txtStatus missing, the exception
      // names btnTentar.
      id = R.id.btnSair;
      TextView btnSair = ViewBindings.findChildViewById(rootView, id);
      if (btnSair == null) {
        break missingId;
      }

      id = R.id.btnTentar;
      MaterialButton btnTentar = ViewBindings.findChildViewById(rootView, id);
      if (btnTentar == null) {
        break missingId;
      }

      id = R.id.progresso;
      ProgressBar progresso = ViewBindings.findChildViewById(rootView, id);
      if (progresso == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // Only reached when all four lookups returned views.
      return new ActivityMainBinding((LinearLayout) rootView, btnSair, btnTentar, progresso,
          txtStatus);
    }
    // The numeric id is converted to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
