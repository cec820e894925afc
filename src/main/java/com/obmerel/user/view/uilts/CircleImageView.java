/*
 * Draws the ImageView's drawable as a centre-cropped disc through a BitmapShader and strokes an
 * optional ring around it. onDraw asks getBitmap for a bitmap on every frame. A BitmapDrawable
 * hands over its own bitmap; any other drawable is rendered once into a cached bitmap, which is
 * reused until a different drawable instance is set. The disc radius is the outer radius minus the
 * border width, so the ring fills exactly the band between the two radii.
 */
package com.obmerel.user.view.uilts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obmerel.user.R;

/**
 * ImageView that draws its picture cropped to a circle with an optional border ring.
 * Attributes: border_width, border_color and round_radius (the outer radius; 0 means half of the
 * smaller side).
 */
public class CircleImageView extends ImageView {

    /**
     * Border width in pixels; 0 skips the ring, and the disc then fills the whole outer radius.
     */
    private final int mBorderWidth;
    private final int mRoundRadius;
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    // The bitmap last made from a non-bitmap drawable, kept until the drawable changes.
    private Drawable mCachedDrawable;
    private Bitmap mCachedBitmap;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
        mRoundRadius = a.getDimensionPixelSize(R.styleable.CircleImageView_round_radius, 0);
        a.recycle();
        // A stroke is centred on its path, so onDraw strokes at outer minus half the width to keep
        // the ring inside the outer radius.
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 100x80 view with no round_radius and a 4 px border gives outer 40 and inner
        // 36.
        float outer = mRoundRadius > 0 ? mRoundRadius : Math.min(getWidth(), getHeight()) / 2f;
        float inner = outer - mBorderWidth;
        // If the border is as wide as the outer radius or wider, inner is not positive and only
        // the ring is drawn.
        if (bitmap != null && inner > 0) {
            // Centre-crop: the bitmap is scaled so its shorter side fills the circle.
            float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
            mMatrix.setScale(scale, scale);
            // Centres the scaled bitmap on the view's centre.
            mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(mMatrix);
            mBitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, inner, mBitmapPaint);
        }
        if (mBorderWidth > 0) {
            canvas.drawCircle(cx, cy, outer - mBorderWidth / 2f, mBorderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The check is by identity, so the same drawable instance is not rendered again.
        if (drawable != mCachedDrawable) {
            // A size of zero or less falls back to the view's size; before layout that is also 0,
            // and null is returned, so nothing is drawn on that frame.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            mCachedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mCachedBitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            mCachedDrawable = drawable;
        }
        return mCachedBitmap;
    }
}
