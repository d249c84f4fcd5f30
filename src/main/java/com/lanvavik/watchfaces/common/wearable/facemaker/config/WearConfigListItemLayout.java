/*
 * Restyles a list row's circle icon as WearableListView reports whether the row is at the centre.
 * The centred row is fully opaque and uses the selected scale, radius and, where set, colours.
 * Other rows drop to 0.58 alpha and use the unselected scale and radius. onFinishInflate finds the
 * circle view and fills in defaults, so both callbacks rely on the row being inflated from XML.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.lanvavik.watchfaces.common.wearable.facemaker.R;

/**
 * Layout for a wear selection page item
 */
public class WearConfigListItemLayout extends LinearLayout
        implements WearableListView.OnCenterProximityListener {

    /**
     * Alpha changes only when the callback's animate flag is true; with the multiplier at 1, the
     * row is either 1.0 or 0.58 opaque.
     */
    private float mCurrentAlpha = 1.0f;
    private float mAlphaMultiplier = 1f;

    private static final float NO_ALPHA = 1.0f;
    private static final float PARTIAL_ALPHA = .58f;

    private CircledImageView mCircle;

    /**
     * Each of these nullable style values is applied only when non-null; otherwise the circle
     * keeps its current setting.
     */
    private Integer mSelectedCircleColor = null;
    private Integer mSelectedCircleBorderColor = null;

    private Float mSelectedCircleRadius;
    private Float mUnselectedCircleRadius = null;

    private Float mSelectedCircleScale = null;
    private Float mUnselectedCircleScale = null;

    private long mAnimationDuration = 100;
    private TimeInterpolator mTimeInterpolator = new DecelerateInterpolator(1.5f);

    public WearConfigListItemLayout(Context context) {
        this(context, null);
    }

    public WearConfigListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearConfigListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSelectedCircleScale(Float scale){
        mSelectedCircleScale = scale;
    }

    public void setUnselectedCircleScale(Float scale){
        mUnselectedCircleScale = scale;
    }

    public void setCircleRadius(float selectedCircleRadius, float unselectedCircleRadius){
        mSelectedCircleRadius = selectedCircleRadius;
        mUnselectedCircleRadius = unselectedCircleRadius;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCircle = (CircledImageView) findViewById(R.id.circle);

        // When either radius is unset, the defaults are a selected scale of 1.0 (the value of
        // NO_ALPHA), an unselected scale of 0.7, and the same big_circle_radius dimension for both
        // states. With these defaults, only the scale tells the two states apart.
        if(mSelectedCircleRadius == null || mUnselectedCircleRadius == null){
            Resources res = getResources();
            setSelectedCircleScale(NO_ALPHA);
            setUnselectedCircleScale(0.7f);
            setCircleRadius(res.getDimensionPixelSize(R.dimen.big_circle_radius), res.getDimensionPixelSize(R.dimen.big_circle_radius));
        }
    }

    @Override
    public void onCenterPosition(boolean animate) {
        if(animate) {
            mCurrentAlpha = NO_ALPHA * mAlphaMultiplier;
            setAlpha(mCurrentAlpha);
        }

        // The selected scale is restored here because onNonCenterPosition shrinks the circle.
        if(mSelectedCircleScale != null) {
            mCircle.setScaleX(mSelectedCircleScale);
            mCircle.setScaleY(mSelectedCircleScale);
        }

        if(mSelectedCircleColor != null) {
            mCircle.setCircleColor(mSelectedCircleColor);
        }

        if(mSelectedCircleBorderColor != null) {
            mCircle.setCircleBorderColor(mSelectedCircleBorderColor);
        }

        if(mSelectedCircleRadius != null) {
            mCircle.setCircleRadius(mSelectedCircleRadius);
        }
    }

    @Override
    public void onNonCenterPosition(boolean animate) {

        if(animate) {
            mCurrentAlpha = PARTIAL_ALPHA * mAlphaMultiplier;
            setAlpha(mCurrentAlpha);
        }

        if(mUnselectedCircleRadius != null) {
            mCircle.setCircleRadius(mUnselectedCircleRadius);
        }

        if(mUnselectedCircleScale != null) {
            mCircle.setScaleX(mUnselectedCircleScale);
            mCircle.setScaleY(mUnselectedCircleScale);
        }
    }
}
