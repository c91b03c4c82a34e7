/*
 * Inflates the activity_widget_config layout without a parent and checks seven child IDs in order,
 * stopping at the first one that is absent. Five of the found views are stored under new field
 * names, while cardClock and guideline must exist but are discarded. A missing ID ends in a
 * NullPointerException naming it, so a layout edit that drops or renames any of the seven views
 * fails at inflation rather than later.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.prilavex.musicclock.R;

public final class WidgetConfigBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final MaterialButton settingsButton;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final AppCompatImageView clockPreview;

  /**
   * Parameters keep the layout ID names and are renamed on assignment: btnCancel becomes
   * cancelButton, btnDone becomes doneButton, btnSettings becomes settingsButton, frAdView becomes
   * adContainer, and ivWClock becomes clockPreview.
   */
  public WidgetConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnDone,
      @NonNull MaterialButton btnSettings, @NonNull FrameLayout frAdView,
      @NonNull AppCompatImageView ivWClock) {
    this.rootView = rootView;
    this.cancelButton = btnCancel;
    this.doneButton = btnDone;
    this.settingsButton = btnSettings;
    this.adContainer = frAdView;
    this.clockPreview = ivWClock;
  }

  @NonNull
  public static WidgetConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root element's layout_ attributes have no parent to resolve against,
    // so sizing is left to whatever container later receives the view.
    View rootView = inflater.inflate(R.layout.activity_widget_config, null, false);
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDone;
      MaterialButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      MaterialButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.cardClock;
      MaterialCardView cardClock = ViewBindings.findChildViewById(rootView, id);
      if (cardClock == null) {
        break missingId;
      }

      // The root is cast after only four checks. If it is not a ConstraintLayout,
      // ClassCastException is thrown here even when a later view is also missing.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;
      id = R.id.frAdView;
      FrameLayout frAdView = ViewBindings.findChildViewById(rootView, id);
      if (frAdView == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.ivWClock;
      AppCompatImageView ivWClock = ViewBindings.findChildViewById(rootView, id);
      if (ivWClock == null) {
        break missingId;
      }

      return new WidgetConfigBinding(rootLayout, btnCancel, btnDone, btnSettings,
          frAdView, ivWClock);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
