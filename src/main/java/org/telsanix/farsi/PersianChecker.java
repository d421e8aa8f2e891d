package org.telsanix.farsi;

/**
 * Text views pass their text through here before showing it. Android shapes and orders Persian
 * letters itself, so the text is shown as it is.
 */
public class PersianChecker {

    public static String reshape(String text) {
        return text;
    }
}
