/*
 * Text field whose right-hand clear icon shows only while the field is focused, enabled and
 * non-empty; tapping the icon empties the field. Each constructor ends in init. Text, focus and
 * enabled changes all lead to updateClearIcon, and onTouchEvent checks the same right-hand slot
 * that method fills.
 */
package com.welledor.doctor.common.base;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击清空
 */
public class CCPClearEditText extends EditText {

    private Drawable clearDrawable;

    public CCPClearEditText(Context context) {
        super(context);
        init();
    }

    public CCPClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CCPClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is sized from the text, e.g. 40px text gives a 48px square.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Any call that arrives before init has assigned the drawable returns here without
        // changing anything.
        if (clearDrawable == null) {
            return;
        }
        boolean show = isFocused() && isEnabled() && length() > 0;
        Drawable[] ds = getCompoundDrawables();
        // Only the right slot (index 2) changes, so left, top and bottom drawables set elsewhere
        // are kept.
        setCompoundDrawables(ds[0], ds[1], show ? clearDrawable : null, ds[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reacts only to the release, only while the icon shows, and only to the right of the
        // icon's left edge. For example, width 600, right padding 20 and icon 48 mean x from 532.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable
                && clearDrawable != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // Clearing the text fires the watcher, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
