/*
 * Parses the example_keyboard XML resource event by event and reads each start tag's attributes
 * through the R.styleable arrays, as the keyboard app does. The Keyboard tag is read with
 * KeyboardLayout, Row tags with KeyboardLayout_Row, and every other tag counts as a key. Each key
 * is read twice: once for its key attributes and once with KeyboardLayout for its own sizes. The
 * assertions rely on document order, so index i in keys and keySizes is the i-th key tag in the
 * file.
 */
package com.drarezo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.xmlpull.v1.XmlPullParser;

/** The example add-on's layout, read as the keyboard app reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 33)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class KeyboardLayoutTest {
  private final Resources resources = RuntimeEnvironment.getApplication().getResources();

  @Test
  public void readsTheExampleLayoutThroughTheStyleables() throws Exception {
    XmlResourceParser parser =
        resources.getXml(resources.getIdentifier("example_keyboard", "xml", "com.drarezo.api"));
    TypedArray keyboard = null;
    List<TypedArray> rows = new ArrayList<>();
    List<TypedArray> keys = new ArrayList<>();
    List<TypedArray> keySizes = new ArrayList<>();
    // Text and end tags are skipped; only start tags carry the attributes being read.
    for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
      if (event != XmlPullParser.START_TAG) {
        continue;
      }
      AttributeSet attrs = Xml.asAttributeSet(parser);
      switch (parser.getName()) {
        case "Keyboard":
          // A later Keyboard tag would replace this array. With none, keyboard stays null and the
          // first assertion throws.
          keyboard = resources.obtainAttributes(attrs, R.styleable.KeyboardLayout);
          break;
        case "Row":
          rows.add(resources.obtainAttributes(attrs, R.styleable.KeyboardLayout_Row));
          break;
        // Any tag other than Keyboard or Row lands here, so the keys list covers every such tag in
        // order.
        default:
          keys.add(resources.obtainAttributes(attrs, R.styleable.KeyboardLayout_Key));
          // Reading the same tag with KeyboardLayout picks up a key's own keyWidth or keyHeight.
          // Adding in step with keys keeps both lists index-aligned.
          keySizes.add(resources.obtainAttributes(attrs, R.styleable.KeyboardLayout));
      }
    }

    // Both base and pbase are 1000, so a width of one tenth comes back as 100 whether it is
    // written relative to base or to pbase.
    assertEquals(100f, keyboard.getFraction(R.styleable.KeyboardLayout_android_keyWidth, 1000, 1000, 0), 0.01f);
    // getInt follows a reference to an integer resource, so a keyHeight that points at
    // key_normal_height yields its value.
    assertEquals(resources.getInteger(R.integer.key_normal_height),
        keyboard.getInt(R.styleable.KeyboardLayout_android_keyHeight, 0));
    assertTrue(keyboard.getBoolean(R.styleable.KeyboardLayout_autoCap, false));
    assertFalse(keyboard.getBoolean(R.styleable.KeyboardLayout_showPreview, true));

    assertFalse(rows.get(0).hasValue(R.styleable.KeyboardLayout_Row_android_keyboardMode));
    // getResourceId returns the id of the referenced resource rather than its value, so it must
    // equal the R constant itself.
    assertEquals(R.integer.keyboard_mode_email,
        rows.get(1).getResourceId(R.styleable.KeyboardLayout_Row_android_keyboardMode, 0));

    // These are the codes of the first five key tags in order; 'q' is 113, and the fourth key
    // reads as 0.
    int[] codes = {'q', resources.getInteger(R.integer.key_code_shift),
        resources.getInteger(R.integer.key_code_delete), 0, resources.getInteger(R.integer.key_code_enter)};
    for (int i = 0; i < codes.length; i++) {
      assertEquals(codes[i], keys.get(i).getInt(R.styleable.KeyboardLayout_Key_android_codes, 0));
    }
    // The first key sets no height of its own, while the fifth key sets key_tall_height.
    assertFalse(keySizes.get(0).hasValue(R.styleable.KeyboardLayout_android_keyHeight));
    assertEquals(resources.getInteger(R.integer.key_tall_height),
        keySizes.get(4).getInt(R.styleable.KeyboardLayout_android_keyHeight, 0));

    TypedArray letter = keys.get(0);
    // shiftedCodes is read back as the raw string, with no split into separate codes.
    assertEquals("65,66", letter.getString(R.styleable.KeyboardLayout_Key_shiftedCodes));
    assertEquals("Q", letter.getString(R.styleable.KeyboardLayout_Key_shiftedKeyLabel));
    assertEquals("1", letter.getString(R.styleable.KeyboardLayout_Key_hintLabel));
    assertEquals("1", letter.getString(R.styleable.KeyboardLayout_Key_android_popupCharacters));
    // The char literal '1' is the int 49, so longPressCode must hold that value.
    assertEquals('1', letter.getInt(R.styleable.KeyboardLayout_Key_longPressCode, 0));
    assertTrue(letter.getBoolean(R.styleable.KeyboardLayout_Key_showPreview, false));
    assertFalse(letter.getBoolean(R.styleable.KeyboardLayout_Key_isFunctional, false));
    // A null string means the letter key sets no keyOutputTyping.
    assertNull(letter.getString(R.styleable.KeyboardLayout_Key_keyOutputTyping));
    assertTrue(keys.get(1).getBoolean(R.styleable.KeyboardLayout_Key_isFunctional, false));
    TypedArray domain = keys.get(3);
    assertEquals(".com", domain.getString(R.styleable.KeyboardLayout_Key_keyOutputTyping));
    assertEquals("domain,email", domain.getString(R.styleable.KeyboardLayout_Key_tags));
    // 0 is also the default passed in, so this holds whether longPressCode is unset or set to 0.
    assertEquals(0, domain.getInt(R.styleable.KeyboardLayout_Key_longPressCode, 0));
  }
}
