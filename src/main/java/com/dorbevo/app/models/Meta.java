/*
 * Carries a single public integer code and nothing else.
 */
package com.dorbevo.app.models;

public class Meta {
    public int code;
}
