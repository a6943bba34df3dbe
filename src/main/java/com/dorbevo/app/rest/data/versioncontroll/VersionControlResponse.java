package com.dorbevo.app.rest.data.versioncontroll;

import com.dorbevo.app.rest.data.BaseResponse;

import java.io.Serializable;

/**
 * Response of the version check: the latest Android version name, e.g. {"data":{"AndroidVersion":"1.4.2"}}.
 */
public class VersionControlResponse extends BaseResponse {

    public VersionInfo data;

    /**
     * Null when the response carries no data object.
     */
    public String getAndroidVersion() {
        return data != null ? data.AndroidVersion : null;
    }

    public static class VersionInfo implements Serializable {
        /**
         * The field name must stay equal to the JSON key "AndroidVersion" to be filled.
         */
        public String AndroidVersion;
    }
}
