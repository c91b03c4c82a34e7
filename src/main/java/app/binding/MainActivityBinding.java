/*
 * Holds the views of the activity_main layout, produced by inflate from a fresh inflation. inflate
 * looks up thirteen required children by id in a fixed order inside a labelled block. The first
 * child not found breaks out of the block, and its id becomes a resource name in a
 * NullPointerException. A binding is therefore returned only when every lookup succeeds. The
 * constructor stores the root twice, as rootView and as drawerLayout, and getRoot hands back that
 * same DrawerLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.prilavex.musicclock.R;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

/**
 * Binding for the main screen layout; the root is the drawer layout.
 */
public final class MainActivityBinding implements ViewBinding {
  /**
   * The inflated root, also exposed as drawerLayout.
   */
  @NonNull
  public final DrawerLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final MaterialButton btnClockLanguage;

  @NonNull
  public final MaterialButton btnContactUs;

  @NonNull
  public final MaterialButton btnFeedback;

  @NonNull
  public final MaterialButton btnMainScreenSaver;

  @NonNull
  public final MaterialButton btnMainSetWallpaper;

  @NonNull
  public final MaterialButton btnMoreApps;

  @NonNull
  public final MaterialButton btnSettings;

  @NonNull
  public final MaterialButton btnShareOnSocialMedia;

  @NonNull
  public final MaterialButton btnUpgradeToPro;

  @NonNull
  public final DotsIndicator dotsIndicator;

  /**
   * Not looked up by id; the constructor assigns it from rootView, so it is the root itself.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout frHomeBanner;

  @NonNull
  public final ViewPager2 vpClocks;

  /**
   * Takes views that are already found and performs no lookups or null checks of its own. inflate
   * is the path that ensures each view is present.
   */
  public MainActivityBinding(@NonNull DrawerLayout rootView, @NonNull BottomAppBar bottomAppBar,
      @NonNull MaterialButton btnClockLanguage, @NonNull MaterialButton btnContactUs,
      @NonNull MaterialButton btnFeedback, @NonNull MaterialButton btnMainScreenSaver,
      @NonNull MaterialButton btnMainSetWallpaper, @NonNull MaterialButton btnMoreApps,
      @NonNull MaterialButton btnSettings, @NonNull MaterialButton btnShareOnSocialMedia,
      @NonNull MaterialButton btnUpgradeToPro, @NonNull DotsIndicator dotsIndicator,
      @NonNull FrameLayout frHomeBanner, @NonNull ViewPager2 vpClocks) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.btnClockLanguage = btnClockLanguage;
    this.btnContactUs = btnContactUs;
    this.btnFeedback = btnFeedback;
    this.btnMainScreenSaver = btnMainScreenSaver;
    this.btnMainSetWallpaper = btnMainSetWallpaper;
    this.btnMoreApps = btnMoreApps;
    this.btnSettings = btnSettings;
    this.btnShareOnSocialMedia = btnShareOnSocialMedia;
    this.btnUpgradeToPro = btnUpgradeToPro;
    this.dotsIndicator = dotsIndicator;
    this.drawerLayout = rootView;
    this.frHomeBanner = frHomeBanner;
    this.vpClocks = vpClocks;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and without attaching, so the caller must set getRoot() as content
    // or add it to a container itself.
    View rootView = inflater.inflate(R.layout.activity_main, null, false);
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // Lookups run in field order, so only the first missing view is named. With btnFeedback and
    // vpClocks both absent, for example, the message names btnFeedback.
    missingId: {
      id = R.id.bottomAppBar;
      BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.btnClockLanguage;
      MaterialButton btnClockLanguage = ViewBindings.findChildViewById(rootView, id);
      if (btnClockLanguage == null) {
        break missingId;
      }

      id = R.id.btnContactUs;
      MaterialButton btnContactUs = ViewBindings.findChildViewById(rootView, id);
      if (btnContactUs == null) {
        break missingId;
      }

      id = R.id.btnFeedback;
      MaterialButton btnFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnFeedback == null) {
        break missingId;
      }

      id = R.id.btnMainScreenSaver;
      MaterialButton btnMainScreenSaver = ViewBindings.findChildViewById(rootView, id);
      if (btnMainScreenSaver == null) {
        break missingId;
      }

      id = R.id.btnMainSetWallpaper;
      MaterialButton btnMainSetWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (btnMainSetWallpaper == null) {
        break missingId;
      }

      id = R.id.btnMoreApps;
      MaterialButton btnMoreApps = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreApps == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      MaterialButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnShareOnSocialMedia;
      MaterialButton btnShareOnSocialMedia = ViewBindings.findChildViewById(rootView, id);
      if (btnShareOnSocialMedia == null) {
        break missingId;
      }

      id = R.id.btnUpgradeToPro;
      MaterialButton btnUpgradeToPro = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgradeToPro == null) {
        break missingId;
      }

      id = R.id.dotsIndicator;
      DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      id = R.id.frHomeBanner;
      FrameLayout frHomeBanner = ViewBindings.findChildViewById(rootView, id);
      if (frHomeBanner == null) {
        break missingId;
      }

      id = R.id.vpClocks;
      ViewPager2 vpClocks = ViewBindings.findChildViewById(rootView, id);
      if (vpClocks == null) {
        break missingId;
      }

      // The root is cast to DrawerLayout. A layout whose top element is another view type fails
      // here with ClassCastException, even when every child is present.
      return new MainActivityBinding((DrawerLayout) rootView, bottomAppBar, btnClockLanguage,
          btnContactUs, btnFeedback, btnMainScreenSaver, btnMainSetWallpaper, btnMoreApps,
          btnSettings, btnShareOnSocialMedia, btnUpgradeToPro, dotsIndicator, frHomeBanner,
          vpClocks);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null.
    // getResourceName turns it into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
