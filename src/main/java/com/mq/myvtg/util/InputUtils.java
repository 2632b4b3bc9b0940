/*
 * Static helpers for input fields: limiting an EditText's length, checking it for blank text and
 * moving focus to it, matching an email address, and reducing a phone number to a common form
 * using the token and prefix tables in PhoneRules.
 */
package com.mq.myvtg.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Pattern;

public final class InputUtils {

    public static void setMaxLength(EditText editText, int length){
        // Replaces every filter already set on the field with this single length filter.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
    }

    public static boolean isValidInput(Context context, EditText editText){
        return true;
    }

  /**
   * Counts both empty and whitespace-only text as empty and moves focus to the field so the user
   * sees which one to fill; any exception gives false.
   */
  public static boolean isEmptyAndFocus(EditText edittext) {
    try {
      if (TextUtils.isEmpty(edittext.getText())) {
        edittext.requestFocus();
        return true;
      }
      if (edittext.getText().toString().trim().length() == 0) {
        edittext.requestFocus();
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  public static boolean isValidEmail(String email) {
    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
    // matches() requires the whole string to be an address, not just a part of it.
    return emailPattern.matcher(email).matches();
  }

    public static String normalizePhone(String source) {
        if (source == null) return "";
        String target = source;
        // Every strip token is removed first, so the prefix checks below see the bare digits; null
        // input gives an empty string.
        for (String strip : PhoneRules.STRIP_TOKENS) {
            target = target.replace(strip, "");
        }
        // PREFIXES and REPLACEMENTS are parallel arrays matched by index, and the checks run in
        // order on the already rewritten text, so one prefix's replacement can be matched by a
        // later prefix. replaceFirst reads both strings as a regular expression and a replacement
        // pattern.
        for (int i = 0; i < PhoneRules.PREFIXES.length; i++) {
            if (target.startsWith(PhoneRules.PREFIXES[i])) {
                target = target.replaceFirst(PhoneRules.PREFIXES[i], PhoneRules.REPLACEMENTS[i]);
            }
        }
        return target;
    }
}
