/*
 * Subclasses the Crosswalk view so an optional listener can take over every key event before the
 * input method sees it. The activity sets this listener and clears it again when it is destroyed.
 */
package com.example.crosswalk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import org.xwalk.core.XWalkView;

public class CrossWebView extends XWalkView {

    private KeyEventListener mKeyEventListener;

    public CrossWebView(Context context) {
        super(context);
    }

    public CrossWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // When a listener is set, its return value alone decides whether the key is consumed here,
        // and the default XWalkView pre-IME handling is skipped. A false return lets Android
        // continue normal dispatch.
        return mKeyEventListener != null ? mKeyEventListener.onDispatchKeyEvent(event.getKeyCode(), event) : super.dispatchKeyEventPreIme(event);
    }

    public void setKeyEventListener(KeyEventListener listener) {
        this.mKeyEventListener = listener;
    }

    public void releaseListener() {
        mKeyEventListener = null;
    }

    public interface KeyEventListener {
        boolean onDispatchKeyEvent(int keyCode, KeyEvent event);
    }


}
