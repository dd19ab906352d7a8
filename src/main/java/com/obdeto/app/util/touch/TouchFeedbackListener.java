/*
 * Dims a view to half opacity from touch down until up or cancel, and moves leave it dimmed.
 * Returning false lets the view's own click handling still run.
 */
package com.obdeto.app.util.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * 指が触れている間だけViewを薄くして押下を示す。タッチは消費せず、クリックはそのまま通す。
 */
public class TouchFeedbackListener implements View.OnTouchListener {

    private static final float PRESSED_ALPHA = 0.5f;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            view.setAlpha(PRESSED_ALPHA);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            view.setAlpha(1.0f);
            break;
        default:break;
        }
        return false;
    }
}
