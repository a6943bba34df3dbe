/*
 * Brand telephone number with separate English and Arabic labels, which are selected by language.
 */
package com.dorbevo.app.rest.data.brands;

import com.dorbevo.kilshayapp.Dorbevo;

import java.io.Serializable;

public class Telephone implements Serializable {
    private String LabelEn;
    private String LabelAr;
    public int Id;
    public int BrandId;
    public String Number;

    /**
     * Only ARABIC selects the Arabic label; any other value, including null, returns the English
     * one.
     */
    public String getLabel(Dorbevo.LANGUAGE language) {
        if (language == Dorbevo.LANGUAGE.ARABIC) {
            return LabelAr;
        } else {
            return LabelEn;
        }
    }
}
