/*
 * Button version of the red dot: setHadNew stores the flag, and onDraw paints the dot over the
 * button after the normal drawing.
 */
package com.obmerel.user.view.uilts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that can show a red "new" dot at its top right corner.
 */
public class CustomRedDotButton extends Button {

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotRadius;
    private boolean mHadNew = false;

    public CustomRedDotButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint.setColor(Color.RED);
        // The radius is 4 dp converted to pixels through the screen density.
        mDotRadius = 4 * getResources().getDisplayMetrics().density;
    }

    /**
     * Shows or hides the red dot.
     */
    public void setHadNew(boolean hadNew) {
        mHadNew = hadNew;
        // Redraws so the change shows without waiting for another redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHadNew) {
            // Placed one diameter in from the top and right edges, which leaves a one-radius gap
            // at each edge.
            canvas.drawCircle(getWidth() - 2 * mDotRadius, 2 * mDotRadius, mDotRadius, mDotPaint);
        }
    }
}
