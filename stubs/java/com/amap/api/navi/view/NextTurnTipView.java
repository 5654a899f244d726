// Stand-in for AMap navigation's NextTurnTipView: draws an arrow turned the way the step's icon type says.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NextTurnTipView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrow = new Path();
    private int mIconType = 9;

    public NextTurnTipView(Context context) {
        super(context);
    }

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextTurnTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 9 straight; 4/5 slight, 2/3 full, 6/7 sharp left/right. */
    public void setIconType(int iconType) {
        mIconType = iconType;
        invalidate();
    }

    public int getIconType() {
        return mIconType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float angle;
        // Only types 2 to 7 turn the arrow here; every other type, including 9, draws the straight
        // arrow, whereas the SDK view shows its own icon image for each type.
        switch (mIconType) {
            case 2: angle = -90; break;
            case 3: angle = 90; break;
            case 4: angle = -45; break;
            case 5: angle = 45; break;
            case 6: angle = -135; break;
            case 7: angle = 135; break;
            default: angle = 0; break;
        }
        mPaint.setColor(0xFF3385FF);
        mArrow.reset();
        mArrow.moveTo(w / 2, h * 0.1f);
        mArrow.lineTo(w * 0.85f, h * 0.5f);
        mArrow.lineTo(w * 0.6f, h * 0.5f);
        mArrow.lineTo(w * 0.6f, h * 0.9f);
        mArrow.lineTo(w * 0.4f, h * 0.9f);
        mArrow.lineTo(w * 0.4f, h * 0.5f);
        mArrow.lineTo(w * 0.15f, h * 0.5f);
        mArrow.close();
        canvas.save();
        canvas.rotate(angle, w / 2, h / 2);
        canvas.drawPath(mArrow, mPaint);
        canvas.restore();
    }
}
