/*
 * Polls the server every 30 seconds and turns each returned message into a system notification. A
 * loop thread only posts empty messages; a handler on the separate checks thread does the blocking
 * fetch through ServerData with the profile loaded in onCreate, and push_notification builds the
 * tap target and posts it. onDestroy stops both threads.
 */
package com.daltafen.awis;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;

import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

public class NotifierService extends Service
{

    /**
     * Read by the loop thread and cleared in onDestroy; the loop sees the change only after its
     * current sleep, so up to 30 seconds later.
     */
    boolean running;
    Profile profile;
    /**
     * Read once in onCreate; only a value of exactly 1 makes the handler fetch from the server,
     * any other count posts the login prompt.
     */
    int profiles_count;
    public NotifierService()
    {
        running =  true;
        profiles_count = 0;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    @Override
    public void onCreate()
    {
        // The database is read only here, so profiles saved after the service starts are not seen
        // until it is created again.
        DatabaseHandler db = new DatabaseHandler(this);
        profiles_count = db.getProfilesCount();
        List<Profile> profileList = db.getAllProfiles();
        if (!profileList.isEmpty())
        {
            profile = profileList.get(0);
        }

        notificationsThread thread = new notificationsThread();
        thread.start();
        Log.d("NOTIFY","thread started");

    }

    // Triggers a notification check every 30 seconds while the service runs
    private class notificationsThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            while (running)
            {
                // Only queues a message for the checks looper, so this thread never waits on the
                // network; slow fetches just queue up.
                handler.sendEmptyMessage(0);
                try
                {
                    Thread.sleep(30000);
                }
                catch (InterruptedException e)
                {
                    Log.d("NOTIFY","error");
                }
            }
        }
    }

    // The checks wait on the network, so they run on their own thread and not the main one
    HandlerThread checks = new HandlerThread("checks");
    {
        // Instance initializers run in textual order, so this block starts the thread before the
        // handler field below calls getLooper; with the order swapped getLooper would return null
        // because the thread was not yet alive.
        checks.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(checks.getLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try
            {
                Log.d("NOTIFY","checking profile");
                if(profiles_count == 1)
                    {
                        Log.d("NOTIFY","profile success");
                        // ServerData does its HTTP request inside the constructor, so this line
                        // blocks the checks thread until the reply arrives or fails.
                        ServerData server = new ServerData(profile.user_id,profile.user_name,profile.password,profile.token,profile.target);
                        Vector<NotificationClass> notifications = server.getNotifications();
                        Log.d("NOTIFY","got notifications");

                        for(int i=0;i<notifications.size();i++)
                        {
                            Log.d("NOTIFY","pushing notifications");
                            NotificationClass ntc = notifications.elementAt(i);
                            // The message_id becomes the notification id, so a message the server
                            // returns again replaces its earlier notification instead of adding a
                            // copy.
                            push_notification(ntc.success,ntc.message_id,ntc.notification_title,ntc.notification_text,ntc.message_type);
                        }
                    }
                    else
                    {
                        Log.d("NOTIFY","profile failed");
                            // The fixed id 100000 makes every repeat replace the same prompt, and
                            // success 0 sends the tap to LoginActivity.
                            push_notification(0,100000,"Service Message", "Kindly Login To Sync Notifications","");
                    }



            }
            catch (Exception e)
            {
                Log.d("NOTIFY","error "+e);
            }
        }
    };


    public void push_notification(int success,int message_id, String title, String message,String message_type)
    {
        try
        {
            PendingIntent resultPendingIntent;
            Intent resultIntent;
            if(success==1)
            {
                Log.d("NOTIFY","Success");
                // The portal login page is chosen only when profile.target equals "portal"
                // ignoring case; every other target uses the system login page.
                String ServerURL = Config.SYSTEM_SERVER_PATH + Config.SYSTEM_LOGIN_PAGE;
                if (profile.target.equalsIgnoreCase(Config.PORTAL))
                {
                    ServerURL = Config.PORTAL_SERVER_PATH+ Config.PORTAL_LOGIN_PAGE;
                }
                resultIntent = new Intent(this, myPortal.class);
                // myPortal posts the login, so that no URL holds the password
                resultIntent.putExtra("portal_url",ServerURL);
                // URLEncoder keeps separators out of the values; for example a password of p&q
                // becomes p%26q, so it cannot split into a new field.
                resultIntent.putExtra("post_data","username="+URLEncoder.encode(profile.user_name, "UTF-8")
                        +"&password="+URLEncoder.encode(profile.password, "UTF-8")
                        +"&rf="+URLEncoder.encode(message_type, "UTF-8"));
            }
            else
            {
                Log.d("NOTIFY","Failed Login");
                resultIntent = new Intent(this, LoginActivity.class);
            }

            // Using message_id as request code gives each notification its own PendingIntent;
            // Intents that differ only in extras would otherwise share one, and
            // FLAG_UPDATE_CURRENT would give all of them the last extras.
            resultPendingIntent = PendingIntent.getActivity(this,message_id,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);

            Log.d("NOTIFY","Start Push");
            NotificationManager notificationManager;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                Log.d("NOTIFY","VERSION 28");
                CharSequence name = getString(R.string.channel_name);
                String description = getString(R.string.channel_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("AWISChannelID", name, importance);
                channel.setDescription(description);
                notificationManager = getSystemService(NotificationManager.class);
                // Creating a channel whose ID already exists doesn't add a second one, so
                // repeating this on every push leaves a single channel.
                notificationManager.createNotificationChannel(channel);
                // Create a Builder object using NotificationCompat
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "AWISChannelID");
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setContentTitle(fromHtml(title));
                mBuilder.setContentText(fromHtml(message));
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                mBuilder.setContentIntent(resultPendingIntent);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                mBuilder.setAutoCancel(true);
                Log.d("NOTIFY","Notify Mobile");
                notificationManager.notify(message_id, mBuilder.build());
                Log.d("NOTIFY","Notified Mobile");
            }
            else
            {
                Log.d("NOTIFY","VERSION 22");

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setContentTitle(fromHtml(title));
                mBuilder.setContentText(fromHtml(message));
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                mBuilder.setContentIntent(resultPendingIntent);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                mBuilder.setAutoCancel(true);
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(message_id, mBuilder.build());
            }
            Log.d("NOTIFY","Notification Sent");
        }
        catch(Exception e)
        {
            Log.d("NOTIFY","error Exception");
        }
    }

    /**
     * Null gives an empty span; Android N and later take a mode flag, older versions use the
     * one-argument form.
     */
    public static Spanned fromHtml(String html)
    {
        if(html == null)
        {
            return new SpannableString("");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        else
        {
            return Html.fromHtml(html);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        running=false;
        // quit discards queued checks and makes later posts from the loop fail; a check already
        // running finishes first.
        checks.quit();
    }


}
