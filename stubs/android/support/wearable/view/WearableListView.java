// Stand-in for the Wear support library's android.support.wearable.view.WearableListView: a plain
// vertical, scrollable list of one bound item view per adapter position (no view recycling).
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends ScrollView {

    /** Holds the item views in adapter order; it is this view's only child. */
    private final LinearLayout mItems;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private ClickListener mClickListener;
    private int mCentralPosition = -1;
    private int mPendingScrollPosition = -1;
    private boolean mScrollingToPosition;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Creates, binds and adds one holder per item; the first item becomes the central one. */
    public void setAdapter(Adapter adapter) {
        mItems.removeAllViews();
        mHolders.clear();
        mCentralPosition = -1;
        mPendingScrollPosition = -1;
        final int count = adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            final ViewHolder holder = adapter.onCreateViewHolder(mItems, 0);
            holder.mPosition = position;
            adapter.onBindViewHolder(holder, position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onClick(holder);
                    }
                }
            });
            mItems.addView(holder.itemView);
            mHolders.add(holder);
        }
        if (count > 0) {
            setCentralPosition(0, false);
        }
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    /**
     * Makes the item at position the central one and scrolls so that it sits at the centre (or as
     * near as the list's ends allow). Before the list is laid out, the scroll waits for layout.
     */
    public void scrollToPosition(int position) {
        if (position < 0 || position >= mHolders.size()) {
            return;
        }
        setCentralPosition(position, true);
        mPendingScrollPosition = position;
        if (isLaidOut() && !isLayoutRequested()) {
            scrollToPendingPosition();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollToPendingPosition();
    }

    private void scrollToPendingPosition() {
        if (mPendingScrollPosition < 0) {
            return;
        }
        final View item = mHolders.get(mPendingScrollPosition).itemView;
        mPendingScrollPosition = -1;
        final int oldScroll = getScrollY();
        mScrollingToPosition = true;
        scrollTo(getScrollX(), itemCentre(item) - getHeight() / 2);
        mScrollingToPosition = false;
        dispatchScroll(getScrollY() - oldScroll);
    }

    /** A user scroll reports the change and makes the item nearest the centre the central one. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollingToPosition || t == oldt) {
            return;
        }
        dispatchScroll(t - oldt);
        final int centre = t + getHeight() / 2;
        int nearest = mCentralPosition;
        for (int i = 0, best = Integer.MAX_VALUE; i < mHolders.size(); i++) {
            final int distance = Math.abs(itemCentre(mHolders.get(i).itemView) - centre);
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        if (nearest != mCentralPosition) {
            setCentralPosition(nearest, true);
        }
    }

    /** The item's centre in this view's scrolled content, including the list's top padding. */
    private int itemCentre(View item) {
        return mItems.getTop() + item.getTop() + item.getHeight() / 2;
    }

    private void dispatchScroll(int delta) {
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScroll(delta);
            listener.onAbsoluteScrollChange(getScrollY());
        }
    }

    private void setCentralPosition(int position, boolean animate) {
        mCentralPosition = position;
        for (int i = 0; i < mHolders.size(); i++) {
            final View item = mHolders.get(i).itemView;
            if (item instanceof OnCenterProximityListener) {
                if (i == position) {
                    ((OnCenterProximityListener) item).onCenterPosition(animate);
                } else {
                    ((OnCenterProximityListener) item).onNonCenterPosition(animate);
                }
            }
        }
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onCentralPositionChanged(position);
        }
    }

    public abstract static class Adapter {
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
        public abstract void onBindViewHolder(ViewHolder holder, int position);
        public abstract int getItemCount();
    }

    public static class ViewHolder {
        public final View itemView;
        private int mPosition = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position this holder was bound to, or -1 before binding. */
        public int getAdapterPosition() {
            return mPosition;
        }
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);
        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);
        void onAbsoluteScrollChange(int scroll);
        void onScrollStateChanged(int scrollState);
        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);
        void onNonCenterPosition(boolean animate);
    }
}
