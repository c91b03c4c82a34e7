/*
 * Holds the views of the activity_screen_saver layout. inflate finds the clock image and then the
 * shimmer text by id, and throws a NullPointerException naming the first id not found. The
 * ConstraintLayout root is stored as both rootView and clRootLayout, and getRoot returns it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilavex.musicclock.R;
import com.romainpiel.shimmer.ShimmerTextView;

/**
 * Binding for the screen saver layout; the root is the ConstraintLayout clRootLayout.
 */
public final class ScreenSaverBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clRootLayout;

  @NonNull
  public final AppCompatImageView ivScreenSaverClock;

  @NonNull
  public final ShimmerTextView tvShimmerView;

  public ScreenSaverBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivScreenSaverClock, @NonNull ShimmerTextView tvShimmerView) {
    this.rootView = rootView;
    // clRootLayout is not looked up; it is the root itself.
    this.clRootLayout = rootView;
    this.ivScreenSaverClock = ivScreenSaverClock;
    this.tvShimmerView = tvShimmerView;
  }

  @NonNull
  public static ScreenSaverBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the caller must add the returned root itself.
    View rootView = inflater.inflate(R.layout.activity_screen_saver, null, false);
    int id;
    missingId: {
      id = R.id.ivScreenSaverClock;
      AppCompatImageView ivScreenSaverClock = ViewBindings.findChildViewById(rootView, id);
      if (ivScreenSaverClock == null) {
        break missingId;
      }

      id = R.id.tvShimmerView;
      ShimmerTextView tvShimmerView = ViewBindings.findChildViewById(rootView, id);
      if (tvShimmerView == null) {
        break missingId;
      }

      // A layout root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new ScreenSaverBinding((ConstraintLayout) rootView, ivScreenSaverClock, tvShimmerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
