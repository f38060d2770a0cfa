/*
 * Resolves the ExampleTheme style through two styleable arrays and checks colors, dimensions,
 * strings, flags and ints as the keyboard app would read them. It then loads the
 * example_key_background drawable and checks which item each state set selects. Solid colors are
 * compared through color(), which unwraps a ColorDrawable.
 */
package com.drarezo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** The example add-on's theme and key background, read as the keyboard app reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 33)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class KeyboardThemeTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final Resources resources = context.getResources();

  private static int color(Drawable drawable) {
    // A drawable that is not a ColorDrawable causes a ClassCastException, and a null one causes a
    // NullPointerException, so both fail the test.
    return ((ColorDrawable) drawable).getColor();
  }

  @Test
  public void readsTheExampleThemeThroughTheStyleables() {
    int style = resources.getIdentifier("ExampleTheme", "style", "com.drarezo.api");
    // Dimensions in dp are converted to pixels by density, so the expected values scale with it:
    // at density 1.0, 2dp gives 2 and 22dp gives 22.
    float density = resources.getDisplayMetrics().density;
    TypedArray theme = context.obtainStyledAttributes(style, R.styleable.AnyKeyboardViewTheme);
    assertEquals(0xff303134, color(theme.getDrawable(R.styleable.AnyKeyboardViewTheme_android_background)));
    assertEquals(Math.round(2 * density),
        theme.getDimensionPixelSize(R.styleable.AnyKeyboardViewTheme_android_paddingTop, -1));
    // Getting the -1 default back means the style sets no paddingLeft.
    assertEquals(-1, theme.getDimensionPixelSize(R.styleable.AnyKeyboardViewTheme_android_paddingLeft, -1));
    assertEquals(0xff202124, theme.getColor(R.styleable.AnyKeyboardViewTheme_keyTextColor, 0));
    assertEquals(Math.round(22 * density),
        theme.getDimensionPixelSize(R.styleable.AnyKeyboardViewTheme_keyTextSize, -1));
    assertTrue(theme.getDrawable(R.styleable.AnyKeyboardViewTheme_keyBackground) instanceof StateListDrawable);
    assertEquals("more", theme.getString(R.styleable.AnyKeyboardViewTheme_hintOverflowLabel));
    assertNull(theme.getString(R.styleable.AnyKeyboardViewTheme_extraHintLabel));
    assertTrue(theme.getBoolean(R.styleable.AnyKeyboardViewTheme_showHintOnPreview, false));
    // With a delta of 0 the float must match exactly.
    assertEquals(0.5f, theme.getFloat(R.styleable.AnyKeyboardViewTheme_backgroundDimAmount, 0), 0);
    assertEquals(1, theme.getInt(R.styleable.AnyKeyboardViewTheme_keyTextStyle, 0));
    // The default 7 is passed and also expected, so this passes whether the attribute is unset or
    // set to 7.
    assertEquals(7, theme.getInt(R.styleable.AnyKeyboardViewTheme_keyTextCaseStyle, 7));

    TypedArray icons = context.obtainStyledAttributes(style, R.styleable.AnyKeyboardViewIconsTheme);
    assertEquals(0xffe8eaed, color(icons.getDrawable(R.styleable.AnyKeyboardViewIconsTheme_iconKeyShift)));
    assertEquals(0xffe8eaed, color(icons.getDrawable(R.styleable.AnyKeyboardViewIconsTheme_iconKeyBackspace)));
    // An icon the style leaves unset resolves to a null drawable.
    assertNull(icons.getDrawable(R.styleable.AnyKeyboardViewIconsTheme_iconKeyMic));
  }

  @Test
  public void keyBackgroundShowsTheItemOfTheKeyState() {
    Drawable background = resources.getDrawable(
        resources.getIdentifier("example_key_background", "drawable", "com.drarezo.api"), null);
    // Each row is a state set, and the last one is empty. A StateListDrawable shows the first item
    // whose states all match, so the function and done-action sets get their own colors, while the
    // plain action set and the empty set share one.
    int[][] states = {{R.attr.key_type_function}, {R.attr.key_type_action, R.attr.action_done},
        {R.attr.key_type_action}, {}};
    int[] colors = {0xff3c4043, 0xff1a73e8, 0xff5f6368, 0xff5f6368};
    for (int i = 0; i < states.length; i++) {
      // setState picks the matching item, and getCurrent returns it; the index in the message
      // tells which state set failed.
      background.setState(states[i]);
      assertEquals("state " + i, colors[i], color(background.getCurrent()));
    }
  }
}
