/*
 * Checks, under Robolectric, that the id constants of the committed R agree with the resource
 * table the build produced. One test maps each attr and integer id back to its name. One checks
 * that each styleable index lands on the attribute its field name spells. One compares every R
 * field with the symbols aapt wrote to target/R.txt. The last checks integer values against fixed
 * values, sign rules per name group and uniqueness within each group. R is read only through
 * reflection, and the tests share nothing but the Resources field, so they need no order.
 */
package com.drarezo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** The built resources stand behind every id of the committed R. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 33)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ApiResourcesTest {
  /**
   * JUnit builds a new test instance for each test method, so each test reads resources from the
   * application Robolectric sets up for it.
   */
  private final Resources resources = RuntimeEnvironment.getApplication().getResources();

  @Test
  public void eachIdNamesTheResourceOfItsField() throws Exception {
    // Only attr and integer ids are mapped back, and the expected name has the form
    // package:type/entry, so R.integer.foo must resolve to "com.drarezo.api:integer/foo".
    for (Class<?> type : new Class<?>[] {R.attr.class, R.integer.class}) {
      for (Field field : type.getFields()) {
        assertEquals("com.drarezo.api:" + type.getSimpleName() + "/" + field.getName(),
            resources.getResourceName(field.getInt(null)));
      }
    }
  }

  @Test
  public void eachStyleableIndexPointsAtTheAttributeItNames() throws Exception {
    for (Field index : R.styleable.class.getFields()) {
      // The int[] arrays are skipped here; only the int index fields are checked, each against the
      // array it belongs to.
      if (index.getType() != int.class) {
        continue;
      }
      Field array = null;
      // Chooses the longest array name that, followed by an underscore, prefixes the index name,
      // so KeyboardLayout_Row_android_keyboardMode pairs with KeyboardLayout_Row and not with
      // KeyboardLayout. If no array matches, array stays null and the next step throws a
      // NullPointerException.
      for (Field field : R.styleable.class.getFields()) {
        if (field.getType() == int[].class && index.getName().startsWith(field.getName() + "_")
            && (array == null || field.getName().length() > array.getName().length())) {
          array = field;
        }
      }
      // Strips the array name and its underscore, so KeyboardLayout_Row_android_keyboardMode
      // leaves android_keyboardMode.
      String attr = index.getName().substring(array.getName().length() + 1);
      // An android_ prefix marks a framework attribute, so android_keyboardMode expects
      // "android:attr/keyboardMode". Any other name is expected in the app package.
      String expected = attr.startsWith("android_")
          ? "android:attr/" + attr.substring("android_".length()) : "com.drarezo.api:attr/" + attr;
      assertEquals(index.getName(), expected,
          resources.getResourceName(((int[]) array.get(null))[index.getInt(null)]));
    }
  }

  /** aapt's symbols, from the declare-styleables among the rest, are exactly the committed R. */
  @Test
  public void builtSymbolsEqualTheCommittedR() throws Exception {
    Map<String, String> built = new TreeMap<>();
    // The limit of 4 keeps a styleable array value such as "{ 0x..., 0x... }" whole in parts[3].
    // The first token is ignored, and the key joins the resource type and name.
    for (String line : Files.readAllLines(Paths.get("target/R.txt"))) {
      String[] parts = line.split(" ", 4);
      built.put(parts[1] + " " + parts[2], parts[3]);
    }
    Map<String, String> committed = new TreeMap<>();
    for (Class<?> type : R.class.getClasses()) {
      for (Field field : type.getFields()) {
        Object value = field.get(null);
        String text;
        // Arrays are rendered as "{ a, b }" with lowercase eight-digit hex, so the element 5
        // becomes "0x00000005".
        if (value instanceof int[]) {
          List<String> ids = new ArrayList<>();
          for (int id : (int[]) value) {
            ids.add(String.format("0x%08x", id));
          }
          text = "{ " + String.join(", ", ids) + " }";
        } else {
          // Plain styleable ints are array indices, rendered in decimal. Every other int is
          // rendered in hex, so 5 becomes "0x00000005".
          text = type == R.styleable.class ? value.toString() : String.format("0x%08x", value);
        }
        committed.put(type.getSimpleName() + " " + field.getName(), text);
      }
    }
    // Each committed symbol must be present with the same text. The size check then rules out
    // built symbols that R lacks.
    for (Map.Entry<String, String> symbol : committed.entrySet()) {
      assertEquals(symbol.getKey(), symbol.getValue(), built.get(symbol.getKey()));
    }
    assertEquals(committed.size(), built.size());
  }

  @Test
  public void integersAreDistinctInTheirGroupsAndFollowTheirRules() throws Exception {
    // Names listed here must have exactly these values. Every other name must follow its group's
    // sign rule instead.
    Map<String, Integer> fixed = Map.of("key_code_enter", 10, "key_code_space", 32, "key_code_tab", 9,
        "key_code_shift", -1, "key_code_keyboard_mode_change", -2, "key_code_cancel", -3,
        "key_code_delete", -5, "key_code_alt", -6, "key_zero_height", 0,
        "anysoftkeyboard_api_version_code", 1);
    Map<String, List<Integer>> groups = new TreeMap<>();
    for (Field field : R.integer.class.getFields()) {
      String name = field.getName();
      int value = resources.getInteger(field.getInt(null));
      // A name ending in _height falls in group "height". Otherwise the group is the prefix up to
      // the first underscore at or after index 4: key_code_enter gives "key_code" and
      // keyboard_mode_email gives "keyboard". A name with no underscore from index 4 on makes
      // substring throw.
      String group = name.endsWith("_height") ? "height" : name.substring(0, name.indexOf('_', 4));
      groups.computeIfAbsent(group, key -> new ArrayList<>()).add(value);
      if (fixed.containsKey(name)) {
        assertEquals(name, fixed.get(name).intValue(), value);
      } else {
        // An unfixed key code must lie below -6, under every fixed negative code. An unfixed
        // height must be negative, and any other integer must be positive.
        assertTrue(name, group.equals("key_code") ? value < -6 : group.equals("height") ? value < 0 : value > 0);
      }
    }
    for (Map.Entry<String, List<Integer>> group : groups.entrySet()) {
      // The list size equals the set size only when no two names in a group share a value; the
      // group name is the failure message.
      assertEquals(group.getKey(), group.getValue().size(), new HashSet<>(group.getValue()).size());
    }
  }
}
