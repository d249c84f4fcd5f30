// Stand-in for Google Play services' com.google.android.gms.wearable.Node.
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
