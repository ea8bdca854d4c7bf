/*
 * Builds message dialogs with a cancel and a confirm button, or with a confirm button alone. Every
 * factory routes its listeners through wrap, so callers receive BUTTON_CANCEL or BUTTON_CONFIRM
 * rather than the platform's negative and positive codes. The three short overloads delegate to
 * the full six-argument buildAlert.
 */
package com.welledor.doctor.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框。按钮回调的which：取消按钮为0，确定按钮为2。
 */
public class ECAlertDialog extends AlertDialog {

    /** 回调中取消按钮的which */
    public static final int BUTTON_CANCEL = 0;
    /** 回调中确定按钮的which */
    public static final int BUTTON_CONFIRM = 2;

    /**
     * Protected, so instances come from the static builders. Callers still have to call show() on
     * the returned dialog.
     */
    protected ECAlertDialog(Context context) {
        super(context);
    }

    /** 取消 + 确定，监听在确定上 */
    public static ECAlertDialog buildAlert(Context context, String message, OnClickListener positive) {
        // Only confirm gets a listener; cancel just closes the dialog.
        return buildAlert(context, message, "取消", "确定", null, positive);
    }

    /** 取消 + 确定 */
    public static ECAlertDialog buildAlert(Context context, String message, OnClickListener negative,
                                           OnClickListener positive) {
        return buildAlert(context, message, "取消", "确定", negative, positive);
    }

    /** 取消 + 指定文字的确定按钮 */
    public static ECAlertDialog buildAlert(Context context, String message, String positiveText,
                                           OnClickListener positive) {
        return buildAlert(context, message, "取消", positiveText, null, positive);
    }

    public static ECAlertDialog buildAlert(Context context, String message, String negativeText,
                                           String positiveText, OnClickListener negative,
                                           OnClickListener positive) {
        ECAlertDialog dialog = new ECAlertDialog(context);
        dialog.setMessage(message);
        // Platform keys still place the buttons; only the value handed to the listener changes.
        dialog.setButton(BUTTON_NEGATIVE, negativeText, wrap(negative, BUTTON_CANCEL));
        dialog.setButton(BUTTON_POSITIVE, positiveText, wrap(positive, BUTTON_CONFIRM));
        return dialog;
    }

    /** 只有确定按钮 */
    public static ECAlertDialog buildPositiveAlert(Context context, String message, OnClickListener positive) {
        ECAlertDialog dialog = new ECAlertDialog(context);
        dialog.setMessage(message);
        dialog.setButton(BUTTON_POSITIVE, "确定", wrap(positive, BUTTON_CONFIRM));
        return dialog;
    }

    /** 把Android的按钮值换成0/2交给监听 */
    private static OnClickListener wrap(final OnClickListener listener, final int which) {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int ignored) {
                // A null listener makes the button a plain close, since the dialog dismisses
                // itself after any button click.
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
    }
}
