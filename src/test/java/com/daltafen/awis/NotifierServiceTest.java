/*
 * Checks what the notifier service posts after a login and where each notification leads when
 * tapped, using the server's sample data. A system login gets its system messages, a portal login
 * gets its portal messages, and without an accepted login the service posts a reminder that opens
 * LoginActivity.
 */
package com.daltafen.awis;

import static org.junit.Assert.assertEquals;

import android.app.Notification;

import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifierServiceTest
{
    @BeforeClass
    public static void startServer() throws Exception
    {
        AppHost.startServer();
    }

    static Map<Integer, Notification> sync_after_login(String username, String password, boolean portal) throws Exception
    {
        AppHost.login(Robolectric.setupActivity(LoginActivity.class), username, password, portal);
        // Robolectric only records the services that the login starts, so the check runs on a
        // separately built instance.
        return AppHost.poll(Robolectric.buildService(NotifierService.class));
    }

    static String title(Notification notification)
    {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void systemProfileGetsEachMessageOpeningItsOwnPage() throws Exception
    {
        Map<Integer, Notification> posted = sync_after_login("alice", "alice123", false);
        assertEquals(Set.of(1, 2), posted.keySet());
        assertEquals("Leave approved", title(posted.get(1)));
        assertEquals("Term fees are due on 5 January.", posted.get(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping a system message posts the stored username and password to the system's
        // check_login.php, with rf set to a page name; the portal test expects login-exec.php
        // under the portal path instead.
        String page = Config.SYSTEM_SERVER_PATH + "check_login.php posting username=alice&password=alice123&rf=";
        assertEquals(page + "leave", AppHost.open(posted.get(1)));
        assertEquals(page + "fees", AppHost.open(posted.get(2)));
    }

    @Test
    public void portalProfileGetsPortalMessagesOpeningThePortal() throws Exception
    {
        Map<Integer, Notification> posted = sync_after_login("bob", "bob123", true);
        assertEquals(Set.of(3), posted.keySet());
        assertEquals(Config.PORTAL_SERVER_PATH + "login-exec.php posting username=bob&password=bob123&rf=results", AppHost.open(posted.get(3)));
    }

    @Test
    public void withoutAnAcceptedLoginTheNotificationOpensLoginActivity() throws Exception
    {
        // With no stored profile, the only notification expected is the reminder under id 100000.
        Notification reminder = AppHost.poll(Robolectric.buildService(NotifierService.class)).get(100000);
        assertEquals("Kindly Login To Sync Notifications", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(".LoginActivity", AppHost.open(reminder));

        Profile expired = new Profile();
        expired.setUserID("1");
        expired.setUserName("alice");
        expired.setPassword("alice123");
        // The server never issued this token, so it answers with its single Login expired item
        // whose message_id is 0, which the test finds under key 0.
        expired.setToken("not-issued");
        expired.setTarget("system");
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addProfile(expired);
        Map<Integer, Notification> posted = AppHost.poll(Robolectric.buildService(NotifierService.class));
        assertEquals("Login expired", title(posted.get(0)));
        assertEquals(".LoginActivity", AppHost.open(posted.get(0)));
    }
}
