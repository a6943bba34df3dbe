/*
 * Notification reply holding a request id, its messages, a target type and a campaing_key string.
 */
package com.dorbevo.app.rest.data.notifications;

public class NotificationResponse {

    public String request_id;
    public Message[] messages;
    public String target_type;
    public String campaing_key;

}
