/*
 * One notification message: alert text, Android payload and a target string.
 */
package com.dorbevo.app.rest.data.notifications;

public class Message {

    public String alert;
    public Android android;
    public String target;
}
