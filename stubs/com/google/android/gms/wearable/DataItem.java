// Stand-in for Google Play services' com.google.android.gms.wearable.DataItem: an item of the
// data layer, its uri wear://<nodeId><path> and its bytes.
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();

    byte[] getData();
}
