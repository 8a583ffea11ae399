/*
 * Size in pixels set through setMeasure replaces the parent's measure specs entirely.
 */
package com.velleno.bodhi.community.cn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The video player's surface. setMeasure fixes its size in pixels, so the picture keeps the video's
 * aspect ratio inside its container; until then it measures like a plain SurfaceView.
 */
public class MysurfaceView extends SurfaceView {
    /**
     * Both start at 0, which means not set yet.
     */
    private float width;
    private float height;

    public MysurfaceView(Context context) {
        super(context);
    }

    public MysurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MysurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMeasure(float width, float height) {
        this.width = width;
        this.height = height;
        // The new size applies only on the next layout pass, which this call schedules.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both must be positive, so passing 0 for either returns to normal measuring. The floats
        // are truncated, so 320.9 gives 320 px.
        if (width > 0 && height > 0) {
            // The parent's specs are ignored here, so the surface can be larger than its
            // container.
            setMeasuredDimension((int) width, (int) height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
