/*
 * Declares one asynchronous Retrofit call that posts a TestDriveBody, serialized as the request
 * body, and delivers the TestDriveResponse to the callback.
 */
package com.dorbevo.app.rest.services;

import com.dorbevo.app.rest.data.testdrive.TestDriveBody;
import com.dorbevo.app.rest.data.testdrive.TestDriveResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface TestDriveService {

    @POST("/v2/api/TestDrive")
    public void get(
                    @Body TestDriveBody testDriveBody,
                    Callback<TestDriveResponse> callback);

}
