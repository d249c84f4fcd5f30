// Stand-in for Google Play services' com.google.android.gms.common.api.Api: the token an API
// entry point (such as Wearable.API) hands to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }
    }

    public Api() {
    }
}
