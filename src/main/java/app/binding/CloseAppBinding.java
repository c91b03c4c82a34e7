/*
 * Binds an already-inflated layout. bind checks five child IDs in a fixed order, null-checks each
 * result, and wraps the root together with two buttons, a frame and a text view. The first ID that
 * comes back null ends the method with a NullPointerException carrying that ID's resource name.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.prilavex.musicclock.R;

import f6.d_2;

public final class CloseAppBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCancelClose;

  @NonNull
  public final MaterialButton btnCloseApp;

  @NonNull
  public final FrameLayout frCloseAppAdview;

  @NonNull
  public final AppCompatTextView tvCloseMessage;

  public CloseAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCancelClose, @NonNull MaterialButton btnCloseApp,
      @NonNull FrameLayout frCloseAppAdview, @NonNull AppCompatTextView tvCloseMessage) {
    this.rootView = rootView;
    this.btnCancelClose = btnCancelClose;
    this.btnCloseApp = btnCloseApp;
    this.frCloseAppAdview = frCloseAppAdview;
    this.tvCloseMessage = tvCloseMessage;
  }

  /**
   * This inflates nothing, so rootView must already hold the layout and must be a ConstraintLayout
   * for the final cast to succeed.
   */
  @NonNull
  public static CloseAppBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnCancelClose;
      // Each d_2.E result is cast before the null check. A null casts without error, but a view of
      // another type throws ClassCastException here rather than the missing-view exception.
      MaterialButton btnCancelClose = (MaterialButton) d_2.E(rootView, id);
      if (btnCancelClose == null) {
        break missingId;
      }

      id = R.id.btnCloseApp;
      MaterialButton btnCloseApp = (MaterialButton) d_2.E(rootView, id);
      if (btnCloseApp == null) {
        break missingId;
      }

      id = R.id.frCloseAppAdview;
      FrameLayout frCloseAppAdview = (FrameLayout) d_2.E(rootView, id);
      if (frCloseAppAdview == null) {
        break missingId;
      }

      // guideline2 only has to be present; it is never passed to the constructor, so it is not
      // kept.
      id = R.id.guideline2;
      Guideline guideline2 = (Guideline) d_2.E(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.tvCloseMessage;
      AppCompatTextView tvCloseMessage = (AppCompatTextView) d_2.E(rootView, id);
      if (tvCloseMessage == null) {
        break missingId;
      }

      return new CloseAppBinding((ConstraintLayout) rootView, btnCancelClose, btnCloseApp,
          frCloseAppAdview, tvCloseMessage);
    }
    // getResourceName yields the full package:type/entry form of the ID, which makes the failing
    // view identifiable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
