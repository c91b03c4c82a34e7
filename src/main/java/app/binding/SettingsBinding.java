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

/**
 * Holds every view of the settings screen. Each field is final and non-null and is set only by the
 * constructor, so a binding never refers to a view from another inflation.
 */
public final class SettingsBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final Group configHolder;

  @NonNull
  public final MaterialButton button1;

  @NonNull
  public final MaterialButton button2;

  @NonNull
  public final MaterialButton button3;

  @NonNull
  public final MaterialButton button4;

  @NonNull
  public final MaterialButton button5;

  @NonNull
  public final MaterialButton button6;

  @NonNull
  public final MaterialButton button7;

  @NonNull
  public final MaterialButton button8;

  @NonNull
  public final MaterialButton button9;

  @NonNull
  public final MaterialButton button10;

  @NonNull
  public final MaterialButton button11;

  @NonNull
  public final MaterialButton button12;

  @NonNull
  public final MaterialButton button13;

  @NonNull
  public final MaterialButton button14;

  @NonNull
  public final MaterialButton button15;

  @NonNull
  public final AppCompatCheckBox cbDualPane;

  @NonNull
  public final AppCompatCheckBox cbNightMode;

  @NonNull
  public final AppCompatCheckBox checkBox1;

  @NonNull
  public final AppCompatCheckBox checkBox2;

  @NonNull
  public final AppCompatCheckBox checkBox3;

  @NonNull
  public final AppCompatCheckBox checkBox4;

  @NonNull
  public final AppCompatCheckBox checkBox5;

  @NonNull
  public final AppCompatCheckBox checkBox6;

  @NonNull
  public final AppCompatCheckBox checkBox7;

  @NonNull
  public final AppCompatCheckBox checkBox8;

  @NonNull
  public final AppCompatCheckBox checkBox9;

  @NonNull
  public final AppCompatCheckBox checkBox10;

  @NonNull
  public final AppCompatCheckBox checkBox11;

  @NonNull
  public final AppCompatCheckBox checkBox12;

  @NonNull
  public final AppCompatCheckBox checkBox13;

  @NonNull
  public final AppCompatCheckBox checkBox14;

  @NonNull
  public final AppCompatCheckBox checkBox15;

  @NonNull
  public final AppCompatCheckBox checkBox16;

  @NonNull
  public final AppCompatCheckBox checkBox17;

  @NonNull
  public final AppCompatEditText etTextClock;

  @NonNull
  public final FrameLayout frAdView;

  @NonNull
  public final AppCompatImageView ivPreview;

  @NonNull
  public final LinearLayoutCompat llAMPM;

  @NonNull
  public final LinearLayoutCompat llSecond;

  @NonNull
  public final AppCompatRadioButton radio1;

  @NonNull
  public final AppCompatRadioButton radio2;

  @NonNull
  public final AppCompatRadioButton radio3;

  @NonNull
  public final AppCompatRadioButton radio4;

  @NonNull
  public final RadioGroup rgCircle;

  @NonNull
  public final RadioGroup rgDirection;

  @NonNull
  public final RadioGroup rgFade;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CircularTextView txt10;

  @NonNull
  public final CircularTextView txt11;

  @NonNull
  public final CircularTextView txt12;

  @NonNull
  public final CircularTextView txt13;

  @NonNull
  public final CircularTextView txt14;

  @NonNull
  public final CircularTextView txt15;

  @NonNull
  public final CircularTextView txt16;

  @NonNull
  public final CircularTextView txt17;

  @NonNull
  public final CircularTextView txt18;

  /**
   * Arguments must follow this exact order. Many are of the same type, for example fifteen
   * MaterialButtons and seventeen AppCompatCheckBoxes, so a swapped pair still compiles but binds
   * the wrong view. Add a new view to the field list, the parameter list and the assignments
   * together.
   */
  public SettingsBinding(@NonNull LinearLayoutCompat rootView, @NonNull Group configHolder,
      @NonNull MaterialButton button1, @NonNull MaterialButton button2,
      @NonNull MaterialButton button3, @NonNull MaterialButton button4,
      @NonNull MaterialButton button5, @NonNull MaterialButton button6,
      @NonNull MaterialButton button7, @NonNull MaterialButton button8,
      @NonNull MaterialButton button9, @NonNull MaterialButton button10,
      @NonNull MaterialButton button11, @NonNull MaterialButton button12,
      @NonNull MaterialButton button13, @NonNull MaterialButton button14,
      @NonNull MaterialButton button15,
      @NonNull AppCompatCheckBox cbDualPane, @NonNull AppCompatCheckBox cbNightMode,
      @NonNull AppCompatCheckBox checkBox1, @NonNull AppCompatCheckBox checkBox2,
      @NonNull AppCompatCheckBox checkBox3, @NonNull AppCompatCheckBox checkBox4,
      @NonNull AppCompatCheckBox checkBox5, @NonNull AppCompatCheckBox checkBox6,
      @NonNull AppCompatCheckBox checkBox7, @NonNull AppCompatCheckBox checkBox8,
      @NonNull AppCompatCheckBox checkBox9, @NonNull AppCompatCheckBox checkBox10,
      @NonNull AppCompatCheckBox checkBox11, @NonNull AppCompatCheckBox checkBox12,
      @NonNull AppCompatCheckBox checkBox13, @NonNull AppCompatCheckBox checkBox14,
      @NonNull AppCompatCheckBox checkBox15, @NonNull AppCompatCheckBox checkBox16,
      @NonNull AppCompatCheckBox checkBox17,
      @NonNull AppCompatEditText etTextClock, @NonNull FrameLayout frAdView,
      @NonNull AppCompatImageView ivPreview, @NonNull LinearLayoutCompat llAMPM,
      @NonNull LinearLayoutCompat llSecond, @NonNull AppCompatRadioButton radio1,
      @NonNull AppCompatRadioButton radio2, @NonNull AppCompatRadioButton radio3,
      @NonNull AppCompatRadioButton radio4, @NonNull RadioGroup rgCircle,
      @NonNull RadioGroup rgDirection, @NonNull RadioGroup rgFade, @NonNull AppCompatSeekBar seekBar,
      @NonNull Toolbar toolbar, @NonNull CircularTextView txt10, @NonNull CircularTextView txt11,
      @NonNull CircularTextView txt12, @NonNull CircularTextView txt13,
      @NonNull CircularTextView txt14, @NonNull CircularTextView txt15,
      @NonNull CircularTextView txt16, @NonNull CircularTextView txt17,
      @NonNull CircularTextView txt18) {
    // The assignments mirror the parameter order one to one. No argument is checked here, so a
    // null passed in despite @NonNull is stored as is and fails only where the field is later
    // used.
    this.rootView = rootView;
    this.configHolder = configHolder;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.button7 = button7;
    this.button8 = button8;
    this.button9 = button9;
    this.button10 = button10;
    this.button11 = button11;
    this.button12 = button12;
    this.button13 = button13;
    this.button14 = button14;
    this.button15 = button15;
    this.cbDualPane = cbDualPane;
    this.cbNightMode = cbNightMode;
    this.checkBox1 = checkBox1;
    this.checkBox2 = checkBox2;
    this.checkBox3 = checkBox3;
    this.checkBox4 = checkBox4;
    this.checkBox5 = checkBox5;
    this.checkBox6 = checkBox6;
    this.checkBox7 = checkBox7;
    this.checkBox8 = checkBox8;
    this.checkBox9 = checkBox9;
    this.checkBox10 = checkBox10;
    this.checkBox11 = checkBox11;
    this.checkBox12 = checkBox12;
    this.checkBox13 = checkBox13;
    this.checkBox14 = checkBox14;
    this.checkBox15 = checkBox15;
    this.checkBox16 = checkBox16;
    this.checkBox17 = checkBox17;
    this.etTextClock = etTextClock;
    this.frAdView = frAdView;
    this.ivPreview = ivPreview;
    this.llAMPM = llAMPM;
    this.llSecond = llSecond;
    this.radio1 = radio1;
    this.radio2 = radio2;
    this.radio3 = radio3;
    this.radio4 = radio4;
    this.rgCircle = rgCircle;
    this.rgDirection = rgDirection;
    this.rgFade = rgFade;
    this.seekBar = seekBar;
    this.toolbar = toolbar;
    this.txt10 = txt10;
    this.txt11 = txt11;
    this.txt12 = txt12;
    this.txt13 = txt13;
    this.txt14 = txt14;
    this.txt15 = txt15;
    this.txt16 = txt16;
    this.txt17 = txt17;
    this.txt18 = txt18;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Always returns the LinearLayoutCompat root passed to the constructor.
    return rootView;
  }

}
