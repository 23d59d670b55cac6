/*
 * Drives the app from tests the way a user and the system would. startServer must run first; login
 * fills the screen and clicks, which runs LoginActivity.login synchronously on the test thread;
 * poll runs one service check and collects what it posted; open follows a posted notification to
 * where tapping it leads. poll and open read Robolectric's shadow state, so they work only inside
 * a Robolectric test.
 */
package com.daltafen.awis;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

// The phone's part, for the tests and RunApp: the server, typing and tapping, a poll, a tapped notification
class AppHost
{
    // Starts the stand-in server from stubs/ once for the JVM, on a free port, and points Config at it
    static void startServer() throws IOException
    {
        // The property doubles as the once-only guard: a second test class in the same JVM reuses
        // the server already running.
        if (System.getProperty("awis.server") != null)
            return;
        // The server is run from source by a path relative to the working directory, so tests must
        // start in the directory that holds stubs/; port 0 lets it choose a free port.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/AwisServer.java", "stubs/sample.tsv", "0").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Blocks until the server's first output line, the URL it prints after binding.
        System.setProperty("awis.server", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
    }

    static void login(Activity screen, String username, String password, boolean portal)
    {
        ((EditText) screen.findViewById(R.id.username)).setText(username);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.portal)).setChecked(portal);
        screen.findViewById(R.id.login).performClick();
    }

    // Creates the service, lets it poll once, destroys it, and gives what it posted, by id
    static Map<Integer, Notification> poll(ServiceController<?> service) throws InterruptedException
    {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Clearing first means only this poll's notifications are returned.
        manager.cancelAll();
        service.create().startCommand(0, 1);
        // The check runs on the service's own thread, not the main one: wait for it to start, then to end
        Looper checks = ((NotifierService) service.get()).checks.getLooper();
        // Waits at most 1000 times 10 ms, about 10 seconds, until work is queued on that looper or
        // something has already been posted.
        for (int waited = 0; waited < 1000 && shadowOf(checks).isIdle() && manager.getActiveNotifications().length == 0; waited++)
            Thread.sleep(10);
        // Then runs the queued work to completion on this thread.
        shadowOf(checks).idle();
        Map<Integer, Notification> posted = new TreeMap<>();
        for (StatusBarNotification n : manager.getActiveNotifications())
            posted.put(n.getId(), n.getNotification());
        service.destroy();
        return posted;
    }

    // Taps a notification: the page that myPortal posts the login to, or the name of the activity it opens
    static String open(Notification notification)
    {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        if (!intent.getComponent().getClassName().equals(myPortal.class.getName()))
            return intent.getComponent().getShortClassName();
        Activity portal = Robolectric.buildActivity(myPortal.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) portal.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView keeps no post; a URL that it loaded could hold the password
        assertNull(shadowOf(page).getLastLoadedUrl());
        return intent.getStringExtra("portal_url") + " posting " + intent.getStringExtra("post_data");
    }
}
