/*
 * Test-drive request details for a brand, with English and Arabic variants of the subject, body
 * and button text.
 */
package com.dorbevo.app.rest.data.brands;

import com.dorbevo.kilshayapp.Dorbevo;

import java.io.Serializable;

public class TestInfo implements Serializable {

       public String ToEmail;
       public String Subject;
       public String Body;
       public String ButtonName;
       public String SubjectAr;
       public String BodyAr;
       public String ButtonNameAr;
       public String Brand;
       public int BrandID;

    /**
     * Only ARABIC selects BodyAr; any other language, including null, returns the English body.
     */
    public String getBody(Dorbevo.LANGUAGE selectedLang) {
        if (selectedLang == Dorbevo.LANGUAGE.ARABIC) {
            return BodyAr;
        } else {
            return Body;
        }
    }
}
