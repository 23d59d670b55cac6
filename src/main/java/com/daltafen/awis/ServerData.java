/*
 * Fetches a profile's notifications with one form POST made in the constructor and parses the JSON
 * reply into NotificationClass objects for getNotifications. A failure is logged and leaves the
 * list empty or holding the items parsed before it.
 */
package com.daltafen.awis;

import android.annotation.SuppressLint;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerData
{
    HttpURLConnection urlConnection=null;
    Vector<NotificationClass> notifications;
    @SuppressLint("NewApi")
    public ServerData(String userID,String username,String password,String token,String target)
    {

        notifications = new Vector<NotificationClass>();
        // Only the page name depends on target; both pages sit under SYSTEM_SERVER_PATH plus
        // MODULE_PATH.
        String notification_page = Config.SYSTEM_NOTIFICATIONS_PAGE;
        if(target.equalsIgnoreCase(Config.PORTAL))
        {
            notification_page = Config.PORTAL_NOTIFICATIONS_PAGE;

        }
        // Allows the network request on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // The policy change stays on the calling thread after this constructor returns, not just
        // for this request.
        StrictMode.setThreadPolicy(policy);
        try
        {
            URL url = new URL( Config.SYSTEM_SERVER_PATH+Config.MODULE_PATH
                    + notification_page);
            // Example: username "a b" and password "p&q" become username=a+b&password=p%26q; a
            // null value makes URLEncoder.encode throw, ending with an empty list.
            String form = "userID="+URLEncoder.encode(userID, "UTF-8")
                    +"&username="+URLEncoder.encode(username, "UTF-8")
                    +"&password="
                    + URLEncoder.encode(password, "UTF-8")
                    +"&token="+URLEncoder.encode(token, "UTF-8");
            urlConnection = (HttpURLConnection) url.openConnection();
            // Posts the login in the body, where URLs and their logs don't keep the password
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            urlConnection.connect();
            urlConnection.getOutputStream().write(form.getBytes("UTF-8"));
            // Reading the response is what completes the request; an HTTP error status throws here
            // and is caught below.
            InputStream stream = urlConnection.getInputStream();
            String result = convertStreamToString(stream);
            Log.d("NOTIFY","Result: "+result);
            // The reply must be a JSON array of objects with message_id, success, message_title,
            // message_body and type; an object missing one throws, keeping only the items added
            // before it.
            JSONArray arr=new JSONArray(result);
            for(int i=0; i < arr.length(); i++)
            {
                JSONObject jObj = arr.getJSONObject(i);
                int message_id = jObj.getInt("message_id");
                int success = jObj.getInt("success");
                String message_title=jObj.getString("message_title");
                String message_body=jObj.getString("message_body");
                String message_type=jObj.getString("type");
                NotificationClass notification = new NotificationClass(R.mipmap.ic_launcher,success,message_id, message_title,message_body,message_type);
                notifications.add(notification);
            }
        }
        catch (Exception e)
        {
            Log.d("NOTIFY","error "+e);
        }
    }

    public Vector<NotificationClass> getNotifications()
    {
        return this.notifications;
    }

    /**
     * Decodes with the platform default charset, UTF-8 on Android, and adds a newline after each
     * line, which doesn't stop the JSON parse; a read error returns the text read so far.
     */
    public String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
