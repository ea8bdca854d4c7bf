/*
 * An EditText kept single-line with the search IME action. It hands its trimmed text to a listener
 * when the keyboard's search action or an Enter key-down arrives. Each constructor runs init to
 * install the editor-action listener, and the search listener can be set or replaced at any time.
 */
package com.welledor.doctor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 搜索输入框：按软键盘的搜索键(或回车)时把输入的文字交给OnSearchClickListener
 */
public class SearchEditText extends EditText {

    public interface OnSearchClickListener {
        void onSearchClick(String keyword);
    }

    private OnSearchClickListener onSearchClickListener;

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event may be null for a pure IME action. Enter counts only on key-down, so the
                // down and up events of one press fire at most once.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                    return false;
                }
                if (onSearchClickListener != null) {
                    onSearchClickListener.onSearchClick(getText().toString().trim());
                }
                // Returning true consumes the action even when no listener is set, so the
                // keyboard's default handling does not run.
                return true;
            }
        });
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        onSearchClickListener = listener;
    }
}
