/*
 * Subclasses describe a watch face's complication slots: its class, all slot ids, the data types
 * each variation supports and positioned ComplicationInfo entries. This base class fetches
 * provider info for those ids into the shared ComplicationProviderInfoStore and tests line
 * segments against slot circles. The constructor creates and initializes a ProviderInfoRetriever,
 * and onDestroy releases it. fetchNewComplicationInfos does nothing while the store holds any
 * entries, so entries left by another watch face would block it; initialize clears them when the
 * owner changes.
 */
package com.lanvavik.watchfaces.common.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.Executor;

public abstract class ComplicationBehavior {
    public static final float SPEC_SIZE = 480f;
    private Context mContext;
    private ProviderInfoRetriever mProviderInfoRetriever;
    /**
     * Each command handed to the retriever runs on a new thread of its own, so the callbacks below
     * can run alongside the watch face's own thread; the store serializes access by locking its
     * map.
     */
    private Executor mProviderInfoExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Thread(command).start();
        }
    };
    /**
     * Scratch point reused by detectOverlap for each slot centre, so the loop allocates nothing
     * per slot.
     */
    private PointF mComplicationCircleCenter = new PointF();

    public ComplicationBehavior(Context context) {
        mContext = context;
        mProviderInfoRetriever = new ProviderInfoRetriever(mContext, mProviderInfoExecutor);
        mProviderInfoRetriever.init();
    }

    /**
     * Runs only while the store is completely empty, requesting every id of this face with no
     * completion callback.
     */
    public final void fetchNewComplicationInfos() {
        if (ComplicationProviderInfoStore.getInstance().getSize() == 0) {
            refreshComplicationInfo(null, getAllComplicationIds());
        }
    }

    /**
     * The owner key is the watch face class's simple name; the store is cleared only when that
     * owner differs from the current one, so repeated calls from the same face keep cached
     * entries.
     */
    public final void initialize() {
        String watchFaceName = getWatchFaceClass().getSimpleName();
        ComplicationProviderInfoStore.getInstance().clearProviderInfosForOwner(watchFaceName);
    }

    /**
     * All-or-nothing guard: if any requested id is outside getAllComplicationIds, nothing is
     * requested, and a null or empty id list also does nothing. Each received non-null info is
     * stored, null infos are only logged, and completion runs after every received callback; on
     * failure only a warning is logged and completion is not run.
     */
    public final void refreshComplicationInfo(final Runnable completion, int... complicationIds) {
        ComponentName compName = new ComponentName(mContext, getWatchFaceClass());
        if (complicationIds != null && complicationIds.length != 0) {
            int[] allMyComplicationIds = getAllComplicationIds();
            for (int complicationId : complicationIds) {
                if (!containsComplicationId(allMyComplicationIds, complicationId)) {
                    return;
                }
            }
            Log.d("ComplicationBehavior", String.format("Retrieving provider info... %s", Arrays.toString(complicationIds)));
            mProviderInfoRetriever.retrieveProviderInfo(new ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
                @Override
                public void onProviderInfoReceived(int watchFaceComplicationId, @Nullable ComplicationProviderInfo complicationProviderInfo) {
                    if (complicationProviderInfo != null) {
                        ComplicationProviderInfoStore.getInstance().store(watchFaceComplicationId, complicationProviderInfo);
                    }

                    Log.d("ComplicationBehavior", String.format("Provider info retrieved: %d -> %s", watchFaceComplicationId, complicationProviderInfo));
                    if (completion != null) {
                        completion.run();
                    }
                }

                @Override
                public void onRetrievalFailed() {
                    super.onRetrievalFailed();

                    Log.w("ComplicationBehavior", String.format("Provider info retrieval failed"));
                }
            }, compName, complicationIds);

        }
    }

    /**
     * Linear scan that stops at the first match; a null array yields false.
     */
    public static boolean containsComplicationId(int[] complicationIds, int complicationId) {
        boolean isInArray = false;
        if (complicationIds != null) {
            for (int i = 0; !isInArray && i < complicationIds.length; i++) {
                isInArray = complicationIds[i] == complicationId;
            }
        }
        return isInArray;
    }

    /**
     * Subclasses overriding this must call super so the retriever is released; the context
     * reference is dropped afterwards.
     */
    @CallSuper
    public void onDestroy() {
        if (mProviderInfoRetriever != null) {
            mProviderInfoRetriever.release();
        }
        mContext = null;
    }

    /**
     * Ids come back in the same order as the variation's ComplicationInfo array.
     */
    public int[] getComplicationIdsForVariation(int dataVariationOrdinal) {
        ComplicationInfo[] complicationInfos = getComplicationInfosForVariation(dataVariationOrdinal);
        int size = complicationInfos.length;
        int[] complicationIds = new int[size];
        for (int i = 0; i < size; i++) {
            complicationIds[i] = complicationInfos[i].getComplicationId();
        }
        return complicationIds;
    }

    /**
     * Treats the cast as the ray start + u·(end − start) and solves |ray − centre|² =
     * centerRadius² as a·u² + b·u + c = 0 for each slot of compBehavior, which need not be this
     * instance. Overlap is a tangent at u ≥ 0 or two roots both ≥ 0; u is not capped at 1, so
     * slots beyond end still count, while a start inside a circle gives one negative root and no
     * overlap.
     */
    public boolean detectOverlap(PointF start, PointF end, float centerRadius, int dataVariationOrdinal, ComplicationBehavior compBehavior) {
        ComplicationInfo[] complicationInfos = compBehavior.getComplicationInfosForVariation(dataVariationOrdinal);
        for (ComplicationInfo nonActiveComplicationInfo : complicationInfos) {
            mComplicationCircleCenter.set(nonActiveComplicationInfo.getComplicationPosition());

            float localStartX = start.x - mComplicationCircleCenter.x;
            float localStartY = start.y - mComplicationCircleCenter.y;

            float deltaX = end.x - start.x;
            float deltaY = end.y - start.y;

            // Worked example: start (0,0), end (10,0), centre (5,0), radius 1 gives a = 100, b =
            // −100, c = 24, delta = 400 and roots 0.6 and 0.4, so overlap is true.
            float a = deltaX * deltaX + deltaY * deltaY;
            float b = 2 * (deltaX * localStartX + deltaY * localStartY);
            float c = localStartX * localStartX + localStartY * localStartY - centerRadius * centerRadius;

            float delta = b * b - 4 * a * c;

            // When start equals end, a and b are 0, delta is 0 and −b/(2a) is NaN, so the
            // comparison fails and a zero-length segment never reports overlap.
            if (delta == 0) {
                if (-b / (2 * a) >= 0) {
                    // Only one intersection, and it's after the start of the vector being cast. This vector is in conflict with the complication.
                    return true;
                }
            } else if (delta > 0) {
                double sqrtDelta = Math.sqrt(delta);
                double u1 = (-b + sqrtDelta) / (2 * a);
                double u2 = (-b - sqrtDelta) / (2 * a);
                if (u1 >= 0 && u2 >= 0) {
                    // Two real intersections, both after the vector start, so this vector is in conflict with the complication
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Used both as the ComponentName target for provider lookups and, through its simple name, as
     * the store owner key.
     */
    public abstract Class<?> getWatchFaceClass();

    /**
     * The full set of slot ids; refreshComplicationInfo rejects any request that contains an id
     * outside it.
     */
    public abstract int[] getAllComplicationIds();

    public abstract int[] getSupportedComplicationDataTypes(int dataVariationOrdinal);

    public abstract ComplicationInfo[] getComplicationInfosForVariation(int dataVariationOrdinal);
}
