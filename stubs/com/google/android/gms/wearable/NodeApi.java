// Stand-in for Google Play services' com.google.android.gms.wearable.NodeApi: only the local node.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface NodeApi {

    interface GetLocalNodeResult extends Result {
        Node getNode();
    }

    PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client);
}
