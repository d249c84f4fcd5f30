// Stand-in for Google Play services' com.google.android.gms.wearable.DataEvent.
package com.google.android.gms.wearable;

public interface DataEvent {
    DataItem getDataItem();
}
