/*
 * Plays one session end to end for a person watching the console. It launches the app's launcher
 * activity, logs in with the username, password and portal system properties, and prints the
 * toast. It then runs one check of the last service the app asked to start, and prints each
 * notification and where tapping it leads.
 */
package com.daltafen.awis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Runs the app under Robolectric, which stands for the phone, against the server that awis.server names;
// kept out of the normal test run (see the README):
//   mvn -q test -Dtest=RunApp -Dawis.server=http://127.0.0.1:8080 -Dusername=alice -Dpassword=alice123 [-Dportal]
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is found through the package manager rather than named, so it
        // follows whatever the manifest declares.
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // A missing username or password defaults to empty, which only produces the
        // enter-your-details toast; any value of portal, even an empty one, checks the box.
        AppHost.login(screen, System.getProperty("username", ""), System.getProperty("password", ""), System.getProperty("portal") != null);
        System.out.println("Screen says: " + ShadowToast.getTextOfLatestToast());

        // The system runs the service that the app asked for last
        Intent started, service = null;
        while ((started = shadowOf(app).getNextStartedService()) != null)
            service = started;
        // The service is built with the intent it was started with, so it gets any extras that
        // intent carries.
        Map<Integer, Notification> posted = AppHost.poll(Robolectric.buildService(
                (Class<Service>) Class.forName(service.getComponent().getClassName()), service));
        for (Map.Entry<Integer, Notification> n : posted.entrySet())
            System.out.println("Notification " + n.getKey() + ": " + n.getValue().extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.getValue().extras.getCharSequence(Notification.EXTRA_TEXT) + "\n  tapped, opens " + AppHost.open(n.getValue()));
    }
}
