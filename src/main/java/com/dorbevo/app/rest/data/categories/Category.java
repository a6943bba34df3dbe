/*
 * Category entry with English and Arabic names; getCategoryName returns the Arabic name only for
 * ARABIC and the English name for any other language.
 */
package com.dorbevo.app.rest.data.categories;

import com.dorbevo.kilshayapp.Dorbevo;

public class Category {

    public int CategoryID;
    private String CategoryName;
    private String CategoryNameAr;
    public String Icon;
    public String ModifiedDate;

    /**
     * Starts as true whenever an instance is constructed.
     */
    public boolean isSelected = true;


    public String getCategoryName(Dorbevo.LANGUAGE selectedLanguage) {
        return selectedLanguage == Dorbevo.LANGUAGE.ARABIC ? CategoryNameAr : CategoryName;
    }

}
