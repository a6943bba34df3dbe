/*
 * Selectable age value that carries its own selection flag for list display.
 */
package com.dorbevo.app.rest.data.ages;

public class Age {

    public String age;
    public boolean selected = false;

    public Age(String age, boolean selected) {
        this.age = age;
        this.selected = selected;
    }
}
