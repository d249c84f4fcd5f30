package com.google.android.gms.wearable;

import java.util.List;

/** Test helper: one buffer holding several events, as Play services batches them. */
public class BatchedDataEvents {
    public static DataEventBuffer buffer(List<DataEvent> events) {
        return new DataEventBuffer(events);
    }
}
