/*
 * Request body for a test-drive form: contact details, a comment, a brand id and a catalog name.
 */
package com.dorbevo.app.rest.data.testdrive;

public class TestDriveBody {

    public String email;
    public String phone;
    public String comment;
    public String name;
    public int BrandID;
    public String CatalogName;


    /**
     * Sets every field; the four leading string parameters are email, phone, comment, name in that
     * order, so swapped arguments compile silently.
     */
    public TestDriveBody(String email, String phone, String comment, String name, int BrandID, String catalogName) {
        this.email = email;
        this.phone = phone;
        this.comment = comment;
        this.name = name;
        this.BrandID = BrandID;
        this.CatalogName = catalogName;
    }
}
