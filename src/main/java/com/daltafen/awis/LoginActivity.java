/*
 * Signs a user in to the server and keeps that login for the notifier service. Tapping the login
 * button runs login on the main thread: it checks the two fields, posts them with the chosen
 * target to the authentication page and reads a JSON reply. On success it replaces any stored
 * profile with one built from the reply and the typed values, then stops and restarts
 * NotifierService so that it picks up the new profile. Every outcome ends in a single toast, and
 * the service is also started whenever the screen is created, before any login.
 */
package com.daltafen.awis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class LoginActivity extends Activity
{
    EditText username,password;
    CheckBox portal;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        portal = findViewById(R.id.portal);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                login();
            }
        });
        // Without a profile the service asks the user to log in
        startService(new Intent(this, NotifierService.class));
    }

    public void login()
    {
        String user_name = username.getText().toString();
        String pass = password.getText().toString();
        // A checked box sends Config.PORTAL as the target, otherwise "system"; the same value is
        // stored in the profile.
        String target = portal.isChecked() ? Config.PORTAL : "system";
        // This check comes before any network use, so an empty field only shows this toast and
        // leaves the stored profile untouched.
        if (user_name.isEmpty() || pass.isEmpty())
        {
            Toast.makeText(this, "Kindly enter your username and password", Toast.LENGTH_LONG).show();
            return;
        }

        // Allows the network request on the calling thread, as ServerData does
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        String message;
        try
        {
            URL url = new URL(Config.SYSTEM_SERVER_PATH + Config.MODULE_PATH + Config.AUTHENTICATION_PAGE);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Posts the login, as ServerData does
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Each value is URL-encoded so that, for example, a password containing & or = stays
            // one field instead of splitting the form.
            urlConnection.getOutputStream().write(("username=" + URLEncoder.encode(user_name, "UTF-8")
                    + "&password=" + URLEncoder.encode(pass, "UTF-8")
                    + "&target=" + URLEncoder.encode(target, "UTF-8")).getBytes("UTF-8"));
            // The \A delimiter makes the whole reply one token; an empty reply, an HTTP error
            // status, or a body that is not JSON or lacks success throws and lands in the catch
            // below.
            JSONObject result = new JSONObject(new Scanner(urlConnection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            if (result.getInt("success") == 1)
            {
                Profile profile = new Profile();
                profile.setUserID(result.getString("user_id"));
                profile.setUserName(user_name);
                profile.setPassword(pass);
                profile.setToken(result.getString("token"));
                profile.setTarget(target);

                // The service wants exactly one profile
                DatabaseHandler db = new DatabaseHandler(this);
                db.EmptyTable();
                db.addProfile(profile);

                // The service reads the profile when it is created
                stopService(new Intent(this, NotifierService.class));
                startService(new Intent(this, NotifierService.class));
                message = "Login successful";
            }
            else
            {
                message = result.getString("message");
            }
        }
        catch (Exception e)
        {
            Log.d("LOGIN", "error " + e);
            message = "Could not reach the server";
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
