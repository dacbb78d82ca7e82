/*
 * Inflates the ride overlay layout and looks up seven child views by id: a FrameLayout, a
 * VideoView and five TextViews, kept in public final fields. inflate builds the view tree and bind
 * checks every id in a fixed order. The private constructor runs only once all seven are found, so
 * callers never get a partly filled binding. A missing id raises a NullPointerException that
 * carries that view's resource name.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.R;

public final class OverlayCorridaBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind stores the passed view here after casting it to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout areaVideo;

  @NonNull
  public final TextView btnNaoBoneco;

  @NonNull
  public final TextView txtDestinoBoneco;

  @NonNull
  public final TextView txtInfoBoneco;

  @NonNull
  public final TextView txtOrigemBoneco;

  @NonNull
  public final TextView txtValorBoneco;

  @NonNull
  public final VideoView videoBoneco;

  private OverlayCorridaBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout areaVideo,
      @NonNull TextView btnNaoBoneco, @NonNull TextView txtDestinoBoneco,
      @NonNull TextView txtInfoBoneco, @NonNull TextView txtOrigemBoneco,
      @NonNull TextView txtValorBoneco, @NonNull VideoView videoBoneco) {
    this.rootView = rootView;
    this.areaVideo = areaVideo;
    this.btnNaoBoneco = btnNaoBoneco;
    this.txtDestinoBoneco = txtDestinoBoneco;
    this.txtInfoBoneco = txtInfoBoneco;
    this.txtOrigemBoneco = txtOrigemBoneco;
    this.txtValorBoneco = txtValorBoneco;
    this.videoBoneco = videoBoneco;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayCorridaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayCorridaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can build layout params from it, while attaching is done by
    // hand below. That manual step needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.overlay_corrida, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayCorridaBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in field order: areaVideo, btnNaoBoneco, the four text views, then videoBoneco,
    // each searching the views under rootView.
    missingId: {
      id = R.id.areaVideo;
      FrameLayout areaVideo = ViewBindings.findChildViewById(rootView, id);
      if (areaVideo == null) {
        break missingId;
      }

      id = R.id.btnNaoBoneco;
      TextView btnNaoBoneco = ViewBindings.findChildViewById(rootView, id);
      if (btnNaoBoneco == null) {
        break missingId;
      }

      id = R.id.txtDestinoBoneco;
      TextView txtDestinoBoneco = ViewBindings.findChildViewById(rootView, id);
      if (txtDestinoBoneco == null) {
        break missingId;
      }

      id = R.id.txtInfoBoneco;
      TextView txtInfoBoneco = ViewBindings.findChildViewById(rootView, id);
      if (txtInfoBoneco == null) {
        break missingId;
      }

      id = R.id.txtOrigemBoneco;
      TextView txtOrigemBoneco = ViewBindings.findChildViewById(rootView, id);
      if (txtOrigemBoneco == null) {
        break missingId;
      }

      id = R.id.txtValorBoneco;
      TextView txtValorBoneco = ViewBindings.findChildViewById(rootView, id);
      if (txtValorBoneco == null) {
        break missingId;
      }

      id = R.id.videoBoneco;
      VideoView videoBoneco = ViewBindings.findChildViewById(rootView, id);
      if (videoBoneco == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null; a root that is not a LinearLayout
      // fails the cast with ClassCastException.
      return new OverlayCorridaBinding((LinearLayout) rootView, areaVideo, btnNaoBoneco,
          txtDestinoBoneco, txtInfoBoneco, txtOrigemBoneco, txtValorBoneco, videoBoneco);
    }
    // getResourceName turns the stored numeric id into its full resource name for the message. For
    // example, a missing videoBoneco is reported by that name after the six earlier views were
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
