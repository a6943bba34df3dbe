/*
 * Response type carrying the test-drive reply info in data alongside base fields.
 */
package com.dorbevo.app.rest.data.testdrive;

import com.dorbevo.app.rest.data.BaseResponse;

public class TestDriveResponse extends BaseResponse {
    public TestDriveResponseInfo data;
}
