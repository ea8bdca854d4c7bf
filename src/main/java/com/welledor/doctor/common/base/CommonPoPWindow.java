/*
 * Popup that inflates a layout and lets an optional callback supply the view to show. It closes on
 * any click that reaches the content, on outside taps and on the back key.
 */
package com.welledor.doctor.common.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 通用弹出窗口：加载布局，交给回调填充；点击窗口内容、窗口外或返回键关闭
 */
public class CommonPoPWindow extends PopupWindow {

    public interface PopCallback {
        /**
         * @param view 加载好的布局
         * @return 窗口显示的视图，返回null时显示传入的布局
         */
        View getPopWindowChildView(View view);
    }

    public CommonPoPWindow(Context context, PopCallback callback, int layoutRes) {
        super(context);
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        // A null callback or a null return falls back to the inflated layout, so content is never
        // null from here on.
        View content = callback == null ? null : callback.getPopWindowChildView(view);
        if (content == null) {
            content = view;
        }
        // Child views that handle their own clicks consume them, so only taps on unclaimed areas
        // dismiss the window.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Without a background drawable, older platform versions don't dismiss on outside taps or
        // back presses.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
