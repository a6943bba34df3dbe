/*
 * Keeps the current user's details in static fields shared across the whole process.
 * wantsNotifications starts false, and all the others start null.
 */
package com.dorbevo.app.models;

public class User {
    public static String email;
    public static String locality;
    public static String latitude;
    public static String longitude;
    public static String countryCode;
    public static String categories;
    public static String langLocale;
    public static boolean wantsNotifications = false;

}
