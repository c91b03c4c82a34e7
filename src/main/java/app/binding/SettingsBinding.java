/*
 * Carries references to fifty-eight views of a settings screen plus its LinearLayoutCompat root.
 * These are fifteen buttons, nineteen check boxes, four radio buttons, three radio groups, nine
 * CircularTextViews, a constraint Group, a seek bar, a toolbar, an edit text, an image view, a
 * frame and two inner linear layouts. There is no inflate or bind method, so whatever builds this
 * binding must find every view itself and pass all fifty-nine in constructor order.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.prilavex.musicclock.widget.CircularTextView;

public final class SettingsBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  /**
   * A ConstraintLayout Group changes the visibility of all the views it references together. It
   * only acts when its parent is a ConstraintLayout, which the LinearLayoutCompat root is not.
   */
  @NonNull
  public final Group batteryGroup;

  /**
   * Fifteen MaterialButtons follow, in ASCII name order. The nine whose names end in Color match
   * by name the nine CircularTextView fields at the end, for example btnDateColor with
   * tvDateColor, though btnBackGroundColor pairs with tvBackgroundColor despite the different
   * capitalisation.
   */
  @NonNull
  public final MaterialButton btnBackGroundColor;

  @NonNull
  public final MaterialButton btnBackgroundImage;

  @NonNull
  public final MaterialButton btnBatteryColor;

  @NonNull
  public final MaterialButton btnBatteryLevelColor;

  @NonNull
  public final MaterialButton btnClockAlignAndSize;

  @NonNull
  public final MaterialButton btnClockHandStyle;

  @NonNull
  public final MaterialButton btnDateColor;

  @NonNull
  public final MaterialButton btnDialerNumberColor;

  @NonNull
  public final MaterialButton btnDigitalClockColor;

  @NonNull
  public final MaterialButton btnLabelColor;

  @NonNull
  public final MaterialButton btnMinuteHourColor;

  @NonNull
  public final MaterialButton btnResetDefault;

  @NonNull
  public final MaterialButton btnSecondColor;

  @NonNull
  public final MaterialButton btnSetAlarm;

  @NonNull
  public final MaterialButton btnSpeakTimeBetween;

  /**
   * Check boxes use two prefixes, ck and ckb. Because uppercase letters sort before lowercase in
   * ASCII, ckDigitalClock and ckShowDate come before every ckb field, both here and in the
   * constructor.
   */
  @NonNull
  public final AppCompatCheckBox ckDigitalClock;

  @NonNull
  public final AppCompatCheckBox ckShowDate;

  @NonNull
  public final AppCompatCheckBox ckbDialerNumberShow;

  @NonNull
  public final AppCompatCheckBox ckbHideSlideToUnlockLabel;

  /**
   * Nine interval check boxes follow. As plain check boxes they can be ticked independently;
   * nothing in this class limits them to one choice. String ordering puts ckbInterval1hour between
   * 15minute and 20minute, and 5minute after 50minute, because '0' sorts before 'm'.
   */
  @NonNull
  public final AppCompatCheckBox ckbInterval10minute;

  @NonNull
  public final AppCompatCheckBox ckbInterval15minute;

  @NonNull
  public final AppCompatCheckBox ckbInterval1hour;

  @NonNull
  public final AppCompatCheckBox ckbInterval20minute;

  @NonNull
  public final AppCompatCheckBox ckbInterval25minute;

  @NonNull
  public final AppCompatCheckBox ckbInterval30minute;

  @NonNull
  public final AppCompatCheckBox ckbInterval45minute;

  @NonNull
  public final AppCompatCheckBox ckbInterval50minute;

  @NonNull
  public final AppCompatCheckBox ckbInterval5minute;

  @NonNull
  public final AppCompatCheckBox ckbShowBattery;

  @NonNull
  public final AppCompatCheckBox ckbShowHandMarker;

  @NonNull
  public final AppCompatCheckBox ckbShowSecond;

  @NonNull
  public final AppCompatCheckBox ckbShowTailHand;

  @NonNull
  public final AppCompatCheckBox ckbSpeakTime;

  @NonNull
  public final AppCompatCheckBox ckbSpeakTimePeriodically;

  /**
   * Read this field's text through getText(), which returns an Editable rather than a String.
   */
  @NonNull
  public final AppCompatEditText edtLabel;

  /**
   * Typed as a plain FrameLayout, so callers can add children to it but get no widget-specific
   * API.
   */
  @NonNull
  public final FrameLayout frNativeOne;

  @NonNull
  public final AppCompatImageView ivCurrentPlanet;

  /**
   * These two LinearLayoutCompat fields are inner containers of the same type as the root.
   * Swapping them with rootView in the constructor still compiles.
   */
  @NonNull
  public final LinearLayoutCompat llScreenSaverClock;

  @NonNull
  public final LinearLayoutCompat llSpeakTimeInterval;

  /**
   * The four radio buttons are stored separately from the three RadioGroups, and nothing in this
   * class ties a given button to a given group.
   */
  @NonNull
  public final AppCompatRadioButton rb12hr;

  @NonNull
  public final AppCompatRadioButton rb24hr;

  @NonNull
  public final AppCompatRadioButton rbShowOnLock;

  @NonNull
  public final AppCompatRadioButton rbShowOnUnLock;

  /**
   * A RadioGroup keeps at most one of its RadioButton children checked. getCheckedRadioButtonId
   * reports that child's ID, or -1 when none is checked.
   */
  @NonNull
  public final RadioGroup rgFont;

  @NonNull
  public final RadioGroup rgScreenSaver;

  @NonNull
  public final RadioGroup rgSpeakTimeFormat;

  /**
   * Only the widget is held here; its range and current progress live in the seek bar itself, not
   * in this binding.
   */
  @NonNull
  public final AppCompatSeekBar sbSize;

  /**
   * This is the androidx.appcompat Toolbar, not the MaterialToolbar that RecyclerScreenBinding
   * holds.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * CircularTextView comes from the app's widget package; nine fields of this type close the list.
   */
  @NonNull
  public final CircularTextView tvBackgroundColor;

  @NonNull
  public final CircularTextView tvBatteryColor;

  @NonNull
  public final CircularTextView tvBatteryLevelColor;

  @NonNull
  public final CircularTextView tvDateColor;

  @NonNull
  public final CircularTextView tvDialerNumberColor;

  @NonNull
  public final CircularTextView tvDigitalClockColor;

  @NonNull
  public final CircularTextView tvLabelColor;

  @NonNull
  public final CircularTextView tvMinuteHourColor;

  @NonNull
  public final CircularTextView tvSecondColor;

  /**
   * Takes all fifty-nine views by position, in the same ASCII order as the fields. Because there
   * are runs of same-typed parameters, such as the fifteen MaterialButtons, a swapped pair still
   * compiles and silently binds the wrong view. Check the argument order against the field list
   * whenever the layout changes.
   */
  public SettingsBinding(@NonNull LinearLayoutCompat rootView, @NonNull Group batteryGroup,
      @NonNull MaterialButton btnBackGroundColor, @NonNull MaterialButton btnBackgroundImage,
      @NonNull MaterialButton btnBatteryColor, @NonNull MaterialButton btnBatteryLevelColor,
      @NonNull MaterialButton btnClockAlignAndSize, @NonNull MaterialButton btnClockHandStyle,
      @NonNull MaterialButton btnDateColor, @NonNull MaterialButton btnDialerNumberColor,
      @NonNull MaterialButton btnDigitalClockColor, @NonNull MaterialButton btnLabelColor,
      @NonNull MaterialButton btnMinuteHourColor, @NonNull MaterialButton btnResetDefault,
      @NonNull MaterialButton btnSecondColor, @NonNull MaterialButton btnSetAlarm,
      @NonNull MaterialButton btnSpeakTimeBetween,
      @NonNull AppCompatCheckBox ckDigitalClock, @NonNull AppCompatCheckBox ckShowDate,
      @NonNull AppCompatCheckBox ckbDialerNumberShow, @NonNull AppCompatCheckBox ckbHideSlideToUnlockLabel,
      @NonNull AppCompatCheckBox ckbInterval10minute, @NonNull AppCompatCheckBox ckbInterval15minute,
      @NonNull AppCompatCheckBox ckbInterval1hour, @NonNull AppCompatCheckBox ckbInterval20minute,
      @NonNull AppCompatCheckBox ckbInterval25minute, @NonNull AppCompatCheckBox ckbInterval30minute,
      @NonNull AppCompatCheckBox ckbInterval45minute, @NonNull AppCompatCheckBox ckbInterval50minute,
      @NonNull AppCompatCheckBox ckbInterval5minute, @NonNull AppCompatCheckBox ckbShowBattery,
      @NonNull AppCompatCheckBox ckbShowHandMarker, @NonNull AppCompatCheckBox ckbShowSecond,
      @NonNull AppCompatCheckBox ckbShowTailHand, @NonNull AppCompatCheckBox ckbSpeakTime,
      @NonNull AppCompatCheckBox ckbSpeakTimePeriodically,
      @NonNull AppCompatEditText edtLabel, @NonNull FrameLayout frNativeOne,
      @NonNull AppCompatImageView ivCurrentPlanet, @NonNull LinearLayoutCompat llScreenSaverClock,
      @NonNull LinearLayoutCompat llSpeakTimeInterval, @NonNull AppCompatRadioButton rb12hr,
      @NonNull AppCompatRadioButton rb24hr, @NonNull AppCompatRadioButton rbShowOnLock,
      @NonNull AppCompatRadioButton rbShowOnUnLock, @NonNull RadioGroup rgFont,
      @NonNull RadioGroup rgScreenSaver, @NonNull RadioGroup rgSpeakTimeFormat, @NonNull AppCompatSeekBar sbSize,
      @NonNull Toolbar toolbar, @NonNull CircularTextView tvBackgroundColor, @NonNull CircularTextView tvBatteryColor,
      @NonNull CircularTextView tvBatteryLevelColor, @NonNull CircularTextView tvDateColor,
      @NonNull CircularTextView tvDialerNumberColor, @NonNull CircularTextView tvDigitalClockColor,
      @NonNull CircularTextView tvLabelColor, @NonNull CircularTextView tvMinuteHourColor,
      @NonNull CircularTextView tvSecondColor) {
    // Each argument is assigned straight to its namesake field. @NonNull is only a lint
    // annotation, so a null passes through here and fails later, on first use.
    this.rootView = rootView;
    this.batteryGroup = batteryGroup;
    this.btnBackGroundColor = btnBackGroundColor;
    this.btnBackgroundImage = btnBackgroundImage;
    this.btnBatteryColor = btnBatteryColor;
    this.btnBatteryLevelColor = btnBatteryLevelColor;
    this.btnClockAlignAndSize = btnClockAlignAndSize;
    this.btnClockHandStyle = btnClockHandStyle;
    this.btnDateColor = btnDateColor;
    this.btnDialerNumberColor = btnDialerNumberColor;
    this.btnDigitalClockColor = btnDigitalClockColor;
    this.btnLabelColor = btnLabelColor;
    this.btnMinuteHourColor = btnMinuteHourColor;
    this.btnResetDefault = btnResetDefault;
    this.btnSecondColor = btnSecondColor;
    this.btnSetAlarm = btnSetAlarm;
    this.btnSpeakTimeBetween = btnSpeakTimeBetween;
    this.ckDigitalClock = ckDigitalClock;
    this.ckShowDate = ckShowDate;
    this.ckbDialerNumberShow = ckbDialerNumberShow;
    this.ckbHideSlideToUnlockLabel = ckbHideSlideToUnlockLabel;
    this.ckbInterval10minute = ckbInterval10minute;
    this.ckbInterval15minute = ckbInterval15minute;
    this.ckbInterval1hour = ckbInterval1hour;
    this.ckbInterval20minute = ckbInterval20minute;
    this.ckbInterval25minute = ckbInterval25minute;
    this.ckbInterval30minute = ckbInterval30minute;
    this.ckbInterval45minute = ckbInterval45minute;
    this.ckbInterval50minute = ckbInterval50minute;
    this.ckbInterval5minute = ckbInterval5minute;
    this.ckbShowBattery = ckbShowBattery;
    this.ckbShowHandMarker = ckbShowHandMarker;
    this.ckbShowSecond = ckbShowSecond;
    this.ckbShowTailHand = ckbShowTailHand;
    this.ckbSpeakTime = ckbSpeakTime;
    this.ckbSpeakTimePeriodically = ckbSpeakTimePeriodically;
    this.edtLabel = edtLabel;
    this.frNativeOne = frNativeOne;
    this.ivCurrentPlanet = ivCurrentPlanet;
    this.llScreenSaverClock = llScreenSaverClock;
    this.llSpeakTimeInterval = llSpeakTimeInterval;
    this.rb12hr = rb12hr;
    this.rb24hr = rb24hr;
    this.rbShowOnLock = rbShowOnLock;
    this.rbShowOnUnLock = rbShowOnUnLock;
    this.rgFont = rgFont;
    this.rgScreenSaver = rgScreenSaver;
    this.rgSpeakTimeFormat = rgSpeakTimeFormat;
    this.sbSize = sbSize;
    this.toolbar = toolbar;
    this.tvBackgroundColor = tvBackgroundColor;
    this.tvBatteryColor = tvBatteryColor;
    this.tvBatteryLevelColor = tvBatteryLevelColor;
    this.tvDateColor = tvDateColor;
    this.tvDialerNumberColor = tvDialerNumberColor;
    this.tvDigitalClockColor = tvDigitalClockColor;
    this.tvLabelColor = tvLabelColor;
    this.tvMinuteHourColor = tvMinuteHourColor;
    this.tvSecondColor = tvSecondColor;
  }

  /**
   * Returns the outer LinearLayoutCompat, not either of the inner ones.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

}
