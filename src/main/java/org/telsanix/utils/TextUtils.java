/*
 * Decodes Base64 text as UTF-8 and tests whether a PersianEditText holds only whitespace.
 */
package org.telsanix.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.telsanix.components.PersianEditText;

/**
 * Library Utils class to Generate Helper methods to work with string text fields
 */
public class TextUtils
{
    /**
     * Malformed Base64 does not throw: the input is logged and a fixed marker string starting with
     * "err:" is returned instead, so callers must look for that prefix.
     */
    public static String decodeBase64String(String base64EncodedString) throws UnsupportedEncodingException
    {
        String decodedString;
        try
        {
            byte[] data = Base64.decode(base64EncodedString, Base64.DEFAULT);
            decodedString = new String(data, "UTF-8");
        }
        catch (IllegalArgumentException e)
        {
            Log.d("BASE64Decode", base64EncodedString);
            decodedString = "err:خطا در تبدیل اطلاعات!;";
        }
        return decodedString;
    }

    /**
     * Trims before comparing, so text of only spaces counts as empty; persianEditText itself must
     * not be null.
     */
    public static Boolean isNullOrEmpty(PersianEditText persianEditText)
    {
        return (persianEditText.getText() == null || persianEditText.getText().toString().trim()
                .equals(""));
    }
}
