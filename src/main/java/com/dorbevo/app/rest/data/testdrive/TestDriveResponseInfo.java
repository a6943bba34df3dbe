/*
 * Test-drive reply text, held as two strings in the En and Ar fields.
 */
package com.dorbevo.app.rest.data.testdrive;

public class TestDriveResponseInfo {

    public String En;
    public String Ar;
}
