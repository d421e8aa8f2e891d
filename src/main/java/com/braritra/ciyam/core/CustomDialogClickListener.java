/*
 * Dismisses the attached dialog on click; subclasses can read an optional data object.
 */
package com.braritra.ciyam.core;

import android.app.AlertDialog;
import android.view.View;

public class CustomDialogClickListener implements View.OnClickListener {
    protected AlertDialog dialog;
    protected final Object data;

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public CustomDialogClickListener(Object data) {
        this.data = data;
    }

    public CustomDialogClickListener() {
        this.data = null;
    }

    /**
     * Throws NullPointerException unless setDialog was called first.
     */
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
