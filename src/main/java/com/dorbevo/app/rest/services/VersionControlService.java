/*
 * Declares one asynchronous Retrofit call that fetches version information from /v2/api/versions
 * as a VersionControlResponse.
 */
package com.dorbevo.app.rest.services;

import com.dorbevo.app.rest.data.versioncontroll.VersionControlResponse;

import retrofit.Callback;
import retrofit.http.GET;

public interface VersionControlService {

    @GET("/v2/api/versions")
    public void getVersion(
            Callback<VersionControlResponse> callback);

}
