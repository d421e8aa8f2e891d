/*
 * Builds Android AlertDialogs that share a custom header layout and typeface. The createDialog
 * overloads only assemble a Builder and return the dialog without showing it. Each adds an
 * optional header from item_dialog_header, then a body (an adapter list, the message layout, a
 * supplied view or a single-choice list), plus optional positive and negative buttons. The public
 * show and create methods call one of these, show the dialog, and only then fetch its buttons to
 * set the typeface. They also swap in CustomDialogClickListener handlers, and each handler is
 * given the dialog through setDialog first.
 */
package com.braritra.ciyam.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.braritra.ciyam.R;

import org.telsanix.components.PersianTextView;
import org.telsanix.utils.TypefaceUtils;

/**
 * Utility class for various dialogs
 */
public class DialogUtils {

    /**
     * Untitled list dialog: in adapter mode the builder passes the tapped row's position to
     * listener as which and closes the dialog after the click.
     */
    public static void showListDialog(Context context, ArrayAdapter<String> adapter, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = createDialog(context, null, adapter, listener);
        dialog.show();
    }

    public static AlertDialog createPromptDialog(Context context, String title, int positiveResourceId, int negativeResourceId, CustomDialogClickListener positiveOnClickListener, CustomDialogClickListener negativeOnClickListener) {


        View item = LayoutInflater.from(context).inflate(R.layout.item_prompt_dialog, null);
        // The int resource ids are boxed to non-null Integers, so a positive and a negative button
        // are always added here. The inflated prompt layout becomes the dialog body, and callers
        // can find its views in the returned dialog.
        AlertDialog dialog = createDialog(context, title, item, positiveResourceId, negativeResourceId);
        // This must come before getButton, because an AlertDialog creates its buttons only when it
        // is first shown, and getButton returns null before that.
        dialog.show();
        if (positiveOnClickListener != null) {
            positiveOnClickListener.setDialog(dialog);
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTypeface(TypefaceUtils.TYPEFACE);
            // Setting the listener on the Button itself replaces the handler the builder
            // installed, so this click no longer dismisses the dialog by itself; closing it is
            // left to the listener, which holds the dialog from setDialog.
            positiveButton.setOnClickListener(positiveOnClickListener);
        }
        if (negativeOnClickListener != null) {
            negativeOnClickListener.setDialog(dialog);
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTypeface(TypefaceUtils.TYPEFACE);
            negativeButton.setOnClickListener(negativeOnClickListener);
        }
        return dialog;
    }

    /**
     * Unlike the other create methods this returns nothing, so callers reach the dialog only
     * through the listeners' setDialog.
     */
    public static void createSingleChoiceListDialog(Context context, String title, int positiveResourceId, int negativeResourceId, ListAdapter adapter, int selectedItem, CustomDialogClickListener positiveOnClickListener, CustomDialogClickListener negativeOnClickListener) {


        // The item listener gets the tapped row's position as which and enables the positive
        // button for any value other than -1, so the first tap on a row unlocks confirmation.
        AlertDialog dialog = createDialog(context, title, positiveResourceId, negativeResourceId, adapter, selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Button pb = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                pb.setEnabled(which == -1 ? false : true);
            }
        });
        dialog.show();
        if (positiveOnClickListener != null) {
            positiveOnClickListener.setDialog(dialog);
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTypeface(TypefaceUtils.TYPEFACE);
            positiveButton.setOnClickListener(positiveOnClickListener);
            // A selectedItem of -1 means no row starts checked, so the positive button stays
            // disabled until the item listener above runs; with a preselected row it starts
            // enabled.
            if (selectedItem == -1) {
                positiveButton.setEnabled(false);
            }
        }
        if (negativeOnClickListener != null) {
            negativeOnClickListener.setDialog(dialog);
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTypeface(TypefaceUtils.TYPEFACE);
            negativeButton.setOnClickListener(negativeOnClickListener);
        }
    }

    public static void showMessageDialog(Context context, String message) {
        // No buttons are added, so this dialog closes only through the platform's default cancel
        // paths, such as the back key.
        AlertDialog dialog = createDialog(context, null, message);
        dialog.show();
    }

    public static void createMessageDialog(Context context, String message, int okResource, int cancelResource, CustomDialogClickListener positiveOnClickListener, CustomDialogClickListener negativeOnClickListener) {
        // Because the int ids are boxed, both buttons always exist, which the getButton calls
        // below rely on.
        AlertDialog dialog = createDialog(context, null, message, okResource, cancelResource);
        dialog.show();
        if (positiveOnClickListener != null) {
            positiveOnClickListener.setDialog(dialog);
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTypeface(TypefaceUtils.TYPEFACE);
            positiveButton.setOnClickListener(positiveOnClickListener);
        }
        if (negativeOnClickListener != null) {
            negativeOnClickListener.setDialog(dialog);
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTypeface(TypefaceUtils.TYPEFACE);
            negativeButton.setOnClickListener(negativeOnClickListener);
        }
    }

    /**
     * okResource and cancelResource may be null to leave out a button, but a listener for that
     * button then has nothing to attach to, so pass each listener only together with its resource
     * id.
     */
    public static AlertDialog createViewDialog(Context context, String title, View view, Integer okResource, Integer cancelResource, CustomDialogClickListener positiveOnClickListener, CustomDialogClickListener negativeOnClickListener) {
        AlertDialog dialog = createDialog(context, title, view, okResource, cancelResource);
        dialog.show();
        if (positiveOnClickListener != null) {
            positiveOnClickListener.setDialog(dialog);
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTypeface(TypefaceUtils.TYPEFACE);
            positiveButton.setOnClickListener(positiveOnClickListener);
        }
        if (negativeOnClickListener != null) {
            negativeOnClickListener.setDialog(dialog);
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTypeface(TypefaceUtils.TYPEFACE);
            negativeButton.setOnClickListener(negativeOnClickListener);
        }
        return dialog;
    }

    /**
     * Title-only dialog with no body or buttons; a null title leaves the default title area
     * untouched.
     */
    public static AlertDialog createDialog(Context context, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            // The header is inflated without a parent and handed to setCustomTitle, which replaces
            // the standard title; each overload below builds the header the same way.
            LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_dialog_header, null);
            PersianTextView tvHeader = (PersianTextView) header.findViewById(R.id.tv_header);
            tvHeader.setText(title);
            builder.setCustomTitle(header);
        }
        return builder.create();
    }

    public static AlertDialog createDialog(Context context, String title, ListAdapter adapter, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_dialog_header, null);
            PersianTextView tvHeader = (PersianTextView) header.findViewById(R.id.tv_header);
            tvHeader.setText(title);
            builder.setCustomTitle(header);
        }
        // The adapter supplies the rows; onClickListener receives the row position, and the dialog
        // is dismissed after the click.
        builder.setAdapter(adapter, onClickListener);
        return builder.create();
    }

    public static AlertDialog createDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_dialog_header, null);
            PersianTextView tvHeader = (PersianTextView) header.findViewById(R.id.tv_header);
            tvHeader.setText(title);
            builder.setCustomTitle(header);
        }
        // The message goes into the tv_message view of item_dialog_message, which is set as the
        // content view instead of Builder.setMessage, so the text uses the app's own text view and
        // layout.
        LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_dialog_message, null);
        PersianTextView persianTextView = (PersianTextView) item.findViewById(R.id.tv_message);
        persianTextView.setText(message);
        builder.setView(item);
        return builder.create();
    }

    public static AlertDialog createDialog(Context context, String title, String message, Integer okResource, Integer cancelResource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_dialog_header, null);
            PersianTextView tvHeader = (PersianTextView) header.findViewById(R.id.tv_header);
            tvHeader.setText(title);
            builder.setCustomTitle(header);
        }
        LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_dialog_message, null);
        PersianTextView messageTextView = (PersianTextView) item.findViewById(R.id.tv_message);
        messageTextView.setText(message);
        builder.setView(item);
        if (okResource != null) {
            // With a null click listener the builder's default handling still dismisses the dialog
            // on press; callers that need other behavior replace the handler on the Button after
            // show.
            builder.setPositiveButton(okResource, null);
        }
        if (cancelResource != null) {
            builder.setNegativeButton(cancelResource, null);
        }
        return builder.create();
    }

    public static AlertDialog createDialog(Context context, String title, View view, Integer okResource, Integer cancelResource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_dialog_header, null);
            PersianTextView tvHeader = (PersianTextView) header.findViewById(R.id.tv_header);
            tvHeader.setText(title);
            builder.setCustomTitle(header);
        }
        // view must not already have a parent, since the dialog attaches it as its content.
        builder.setView(view);
        if (okResource != null) {
            builder.setPositiveButton(okResource, null);
        }
        if (cancelResource != null) {
            builder.setNegativeButton(cancelResource, null);
        }
        return builder.create();
    }

    public static AlertDialog createDialog(Context context, String title, Integer okResource, Integer cancelResource, ListAdapter adapter, int selectedItem, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_dialog_header, null);
            PersianTextView tvHeader = (PersianTextView) header.findViewById(R.id.tv_header);
            tvHeader.setText(title);
            builder.setCustomTitle(header);
        }
        // selectedItem is the initially checked position, or -1 for none; unlike setAdapter,
        // tapping a row here only checks it and calls listener, without closing the dialog.
        builder.setSingleChoiceItems(adapter, selectedItem, listener);
        if (okResource != null) {
            builder.setPositiveButton(okResource, null);
        }
        if (cancelResource != null) {
            builder.setNegativeButton(cancelResource, null);
        }
        return builder.create();
    }

    /**
     * Same as the ListAdapter overload, but the rows come from a plain CharSequence array drawn
     * with the builder's default single-choice row.
     */
    public static AlertDialog createDialog(Context context, String title, Integer okResource, Integer cancelResource, CharSequence[] items, int selectedItem, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_dialog_header, null);
            PersianTextView tvHeader = (PersianTextView) header.findViewById(R.id.tv_header);
            tvHeader.setText(title);
            builder.setCustomTitle(header);
        }
        builder.setSingleChoiceItems(items, selectedItem, listener);
        if (okResource != null) {
            builder.setPositiveButton(okResource, null);
        }
        if (cancelResource != null) {
            builder.setNegativeButton(cancelResource, null);
        }
        return builder.create();
    }
}
