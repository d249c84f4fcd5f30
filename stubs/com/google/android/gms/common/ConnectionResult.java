// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the outcome
// of a failed connection, carried to OnConnectionFailedListener.
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
