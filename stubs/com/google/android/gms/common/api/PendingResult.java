// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: the
// in-process stand-ins deliver the result to the callback on the main thread.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
