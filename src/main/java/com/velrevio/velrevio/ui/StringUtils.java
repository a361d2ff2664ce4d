/*
 * String checks and lookups: empty and blank tests delegate to UiUtils, containsEmoji tests text
 * against a lazily compiled pattern, countWords splits on spaces, and the gendered helpers build a
 * string resource name from a key plus a gender suffix taken from SessionManager and resolve it in
 * the app's package.
 */
package com.velrevio.velrevio.ui;

import android.content.Context;
import android.text.TextUtils;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.session.SessionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return UiUtils.isEmptyString(s);
    }

    public static boolean isBlank(String s) {
        return UiUtils.isBlankString(s);
    }

    /**
     * Accepts any CharSequence; null counts as blank, otherwise the toString form is trimmed and
     * checked.
     */
    public static boolean isNullOrBlank(CharSequence s) {
        return s == null || isBlank(s.toString());
    }

    /**
     * Compiled on the first non-empty call and reused by every later call.
     */
    private static Pattern EMOJI_PATTERN;
    public static boolean containsEmoji(CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        } else {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = Pattern.compile("([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])");
            }
            Matcher matcher = EMOJI_PATTERN.matcher(input);
            // find() returns true as soon as one character in the pattern's ranges appears
            // anywhere in the input.
            return matcher.find();
        }
    }

    public static int countWords(CharSequence s) {
        // Null or empty text counts 0. Each single space separates words, so one two three gives
        // 3, and split drops trailing empty pieces, so a b followed by a space gives 2.
        return TextUtils.isEmpty(s) ? 0 : s.toString().split(" ").length;
    }

    public static String getGenderedString(String resKey) {
        SessionManager sessionManager = SessionManager.getInstance();
        return getGenderedStringWithDefault(resKey, sessionManager.isMale(), null);
    }

    public static String getOppositeGenderedString(String resKey) {
        SessionManager sessionManager = SessionManager.getInstance();
        return getOppositeGenderedStringWithDefault(resKey, sessionManager.isMale(), null);
    }

    /**
     * Appends _male or _female to resKey, e.g. welcome becomes welcome_male for a male user; the
     * opposite-gender variant swaps the suffixes.
     */
    public static String getGenderedStringWithDefault(String resKey, boolean isMale, String formatArg) {
        String genderedKey = resKey + (isMale ? "_male" : "_female");
        return getResourceString(genderedKey, formatArg);
    }

    private static String getOppositeGenderedStringWithDefault(String resKey, boolean isMale, String formatArg) {
        String genderedKey = resKey + (isMale ? "_female" : "_male");
        return getResourceString(genderedKey, formatArg);
    }

    /**
     * Looks the name up among the app's string resources at run time, so every key built here must
     * exist as a string resource for getString to resolve it. A null or empty formatArg returns
     * the plain string; otherwise formatArg is passed as the format argument. Returns null when
     * there is no application context.
     */
    private static String getResourceString(String resKey, String formatArg) {
        String resourceText = null;
        Context context = Velrevio.getAppContext();
        if (context != null && context.getResources() != null) {
            String packageName = context.getPackageName();
            int genderedResId = context.getResources().getIdentifier(resKey, "string", packageName);
            resourceText = StringUtils.isEmpty(formatArg) ? context.getString(genderedResId) : context.getString(genderedResId, formatArg);
        }
        return resourceText;
    }

}
