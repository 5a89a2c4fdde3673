// Stand-in for the maker's utility library (com.cmstopcloud.librarys): DialogUtils builds the
// app's confirm, option-list, progress and "not on Wi-Fi" dialogs (android.app.AlertDialog and
// ProgressDialog).
package com.cmstopcloud.librarys.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

    private static final String SURE = "确定";
    private static final String CANCEL = "取消";

    private Context context;

    private DialogUtils(Context context) {
        this.context = context;
    }

    public static DialogUtils getInstance(Context context) {
        return new DialogUtils(context);
    }

    /** Not shown yet; message may be null. */
    public ProgressDialog createProgressDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * A two-button dialog, not shown yet. Null button texts take 确定 / 取消. The buttons do not
     * close the dialog: the listener gets the dialog and the button and dismisses it.
     */
    public Dialog createAlertDialog(String title, String message, String positiveText, String negativeText,
            final OnAlertDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveText == null ? SURE : positiveText, null);
        builder.setNegativeButton(negativeText == null ? CANCEL : negativeText, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPositiveClick(dialog, v);
                        }
                    }
                });
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onNegativeClick(dialog, v);
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Shows a list of the two options; a tap closes it and reports position 0 or 1. With
     * showCancel a 取消 button closes it without a report.
     */
    public void showAlertDialogOption(String option0, String option1, boolean showCancel,
            final OnAlertDialogOptionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(new String[]{option0, option1}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClickOption(which);
                }
            }
        });
        if (showCancel) {
            builder.setNegativeButton(CANCEL, null);
        }
        builder.show();
    }

    /** Shows the warning that the network is not Wi-Fi: 确定 goes on, 取消 stops; either closes it. */
    public static void showIsWifi(Context context, String title, String message,
            DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(SURE, positive).setNegativeButton(CANCEL, negative).show();
    }

    public interface OnAlertDialogListener {
        void onPositiveClick(Dialog dialog, View view);

        void onNegativeClick(Dialog dialog, View view);
    }

    public interface OnAlertDialogOptionListener {
        void onClickOption(int position);
    }
}
