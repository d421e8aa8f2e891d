/*
 * Pins down which email addresses and hex colour strings ValidateUtils accepts, with cases on both
 * sides of each rule.
 */
package org.telsanix.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidateUtilsTest {

    @Test
    public void emailsNeedANameAnAtAndADomain() {
        assertTrue(ValidateUtils.isValidEmail("ali.rezaei@example.ir"));
        assertTrue(ValidateUtils.isValidEmail("a_b-c+d@mail.example.com"));
        assertFalse(ValidateUtils.isValidEmail("ali.rezaei"));
        assertFalse(ValidateUtils.isValidEmail("ali@"));
        assertFalse(ValidateUtils.isValidEmail("@example.ir"));
        assertFalse(ValidateUtils.isValidEmail("ali rezaei@example.ir"));
    }

    @Test
    public void hexColoursAreThoseColorParsesAsSixOrEightDigits() {
        for (String colour : new String[]{"#FF5722", "#ff5722", "#80FF5722"}) {
            assertTrue(colour, ValidateUtils.isValidHexColor(colour));
            // Color.parseColor throws on a string it cannot read, so every colour accepted here
            // must also be one Android can parse.
            Color.parseColor(colour);
        }
        // The rejected cases cover null, empty, no leading #, 3, 5 and 7 digits, non-hex letters,
        // a colour name that parseColor itself would accept, and a leading space.
        for (String colour : new String[]{null, "", "FF5722", "#F57", "#FF572", "#FF57220", "#GG5722", "red", " #FF5722"}) {
            assertFalse(String.valueOf(colour), ValidateUtils.isValidHexColor(colour));
        }
    }
}
