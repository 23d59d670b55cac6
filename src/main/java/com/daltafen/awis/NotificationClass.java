/*
 * Holds one server notification: its id, title, body, type and the success flag that decides where
 * tapping it leads; ServerData fills it from JSON and NotifierService reads the fields.
 */
package com.daltafen.awis;

public class NotificationClass
{
    int icon_id,message_id,success;
    String notification_title,notification_text,message_type;

    public NotificationClass(int icon_id,int success,int message_id, String notification_title, String notification_text,String message_type)
    {
        this.icon_id=icon_id;
        this.success=success;
        this.message_id=message_id;
        this.notification_title = notification_title;
        this.notification_text=notification_text;
        this.message_type=message_type;
    }
}
