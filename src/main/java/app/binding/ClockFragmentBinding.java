/*
 * Inflates the fragment_clock layout and checks that cardClock and ivClock both exist before
 * wrapping the root and the image view in a binding. If either lookup fails, inflate throws a
 * NullPointerException naming the missing ID instead of returning.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.prilavex.musicclock.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for the clock fragment; cardClock must be present but only ivClock is kept, as clockImage.
 */
public final class ClockFragmentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView clockImage;

  public ClockFragmentBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView ivClock) {
    this.rootView = rootView;
    this.clockImage = ivClock;
  }

  @NonNull
  public static ClockFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // With attachToRoot false, parent only supplies layout parameters, so the caller must add the
    // returned root to a container itself.
    View rootView = inflater.inflate(R.layout.fragment_clock, parent, false);
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // A break leaves the block with id still holding the failing lookup. For example, if cardClock
    // is found but ivClock is absent, id stays R.id.ivClock.
    missingId: {
      id = R.id.cardClock;
      MaterialCardView cardClock = ViewBindings.findChildViewById(rootView, id);
      if (cardClock == null) {
        break missingId;
      }

      id = R.id.ivClock;
      AppCompatImageView ivClock = ViewBindings.findChildViewById(rootView, id);
      if (ivClock == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
      return new ClockFragmentBinding((LinearLayout) rootView, ivClock);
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
