/*
 * Checks LoginActivity against the running server: a good login leaves exactly one stored profile
 * whose token the server accepts, and a refused or empty login stores none. Each login goes
 * through a freshly set-up screen, so every call also passes through onCreate.
 */
package com.daltafen.awis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    @BeforeClass
    public static void startServer() throws Exception
    {
        AppHost.startServer();
    }

    static int profiles_after_login(String username, String password)
    {
        AppHost.login(Robolectric.setupActivity(LoginActivity.class), username, password, false);
        return new DatabaseHandler(RuntimeEnvironment.getApplication()).getProfilesCount();
    }

    @Test
    public void goodLoginReplacesTheProfileAndRestartsTheService()
    {
        // The first login's count is ignored; after the second, one profile rather than two shows
        // that the earlier one was replaced.
        profiles_after_login("alice", "alice123");
        assertEquals(1, profiles_after_login("alice", "alice123"));
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());

        Profile profile = new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllProfiles().get(0);
        assertEquals("1", profile.user_id);
        assertEquals("system", profile.target);
        // The server accepts the stored token: the user's messages come, not a request to log in again
        assertEquals(1, new ServerData(profile.user_id, profile.user_name, profile.password, profile.token, profile.target)
                .getNotifications().get(0).success);

        // Opening the screen starts the service; each login stops it and starts it again
        Application app = RuntimeEnvironment.getApplication();
        // Worked count: two screens created and two logins give four starts, in the order
        // onCreate, login, onCreate, login, and the first login's stop is the first stop recorded.
        assertEquals(NotifierService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        int starts = 0;
        while (shadowOf(app).getNextStartedService() != null)
            starts++;
        assertEquals(4, starts);
    }

    @Test
    public void refusedOrEmptyLoginStoresNothing()
    {
        assertEquals(0, profiles_after_login("alice", "wrong"));
        assertEquals("Wrong username, password or account type", ShadowToast.getTextOfLatestToast());
        // An empty password is turned away before any request, so only the toast text changes.
        assertEquals(0, profiles_after_login("alice", ""));
        assertEquals("Kindly enter your username and password", ShadowToast.getTextOfLatestToast());
    }
}
