/*
 * Static helpers that build and show platform AlertDialogs and Toasts in one call. Each dialog
 * helper picks its theme from a style resource id, skips an empty title or message, and shows the
 * dialog before returning.
 */
package cn.lannedor.flygift.emoji.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

public class DialogUtils {

    public static AlertDialog showConfirmDialog(Context context, int styleResId, String title, String msg, DialogInterface.OnClickListener onClickListener) {

        AlertDialog.Builder builder;
        // A style id of 0 means no explicit theme, so the builder falls back to the context's
        // default dialog theme.
        if (styleResId == 0) {
            builder = new AlertDialog.Builder(context);
        }else {
            builder = new AlertDialog.Builder(context, styleResId);
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }

        // Both buttons share one listener, which tells them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE); with a null listener the dialog has no buttons at
        // all.
        if (onClickListener != null) {
            builder.setNegativeButton(android.R.string.cancel, onClickListener);
            builder.setPositiveButton(android.R.string.ok, onClickListener);
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }

    public static void showToast(Context context, int messageResId) {
        // The null check comes before getString, because resolving the resource needs a live
        // context.
        if (context != null) {
            showToast(context, context.getString(messageResId), Toast.LENGTH_SHORT);
        }
    }

    public static void showAlertDialog(Context context, int styleResId, String title, String msg) {

        AlertDialog.Builder builder;
        if (styleResId != 0) {
            builder = new AlertDialog.Builder(context, styleResId);
        }else {
            builder = new AlertDialog.Builder(context);
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }

        // With a null listener, OK only dismisses the dialog, which is its sole action.
        builder.setPositiveButton(android.R.string.ok, null);

        builder.create().show();
    }

    public static void showToast(Context context, String message) {
        if (context != null) {
            showToast(context, message, Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(Context context, String message, int duration) {
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }
}
