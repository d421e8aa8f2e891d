/*
 * Hides the soft keyboard for the window whose token is passed, asking the system input method
 * service with no flags.
 */
package org.telsanix.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils
{
    public static void hideSoftKeyboard(Context context, IBinder windowToken)
    {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
