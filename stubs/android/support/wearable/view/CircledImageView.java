// Stand-in for the Wear support library's android.support.wearable.view.CircledImageView: an
// ImageView that draws a filled, bordered circle behind its image.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {

    /** Border stroke width in dp; the stand-in has no setter for it. */
    private static final float BORDER_WIDTH_DP = 2f;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Radius in pixels; 0 or less means half the smaller side of the view. */
    private float mCircleRadius;

    public CircledImageView(Context context) {
        this(context, null);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(Color.TRANSPARENT);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.TRANSPARENT);
        mBorderPaint.setStrokeWidth(BORDER_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    public void setCircleBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
        invalidate();
    }

    /** Draws the circle and its border centred in the view, then the image on top. */
    @Override
    protected void onDraw(Canvas canvas) {
        final float radius = mCircleRadius > 0 ? mCircleRadius : Math.min(getWidth(), getHeight()) / 2f;
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        // The stroke is centred on its path, so inset it to keep the border inside the radius.
        canvas.drawCircle(cx, cy, Math.max(0f, radius - mBorderPaint.getStrokeWidth() / 2f), mBorderPaint);
        super.onDraw(canvas);
    }
}
