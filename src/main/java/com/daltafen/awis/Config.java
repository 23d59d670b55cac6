/*
 * Holds the server base and page names that ServerData and NotifierService join into URLs; the
 * awis.server property replaces the base for all of them.
 */
package com.daltafen.awis;

public class Config
{
	// The server; the awis.server JVM property points runs and tests at another
	private static final String SERVER = System.getProperty("awis.server", "https://server.example");

	/**
	 * Ends with a slash so page names append directly; ServerData uses this base for both targets.
	 */
	public static final String SYSTEM_SERVER_PATH = SERVER + "/olive/";

	public static final String MODULE_PATH = "library/plugins/plg_notifications/";

	// Page in plugin
	public static final String SYSTEM_LOGIN_PAGE="check_login.php";
	public static final String SYSTEM_NOTIFICATIONS_PAGE="androidLoadNotifications.php";



	public static final String PORTAL = "portal";
	public static final String PORTAL_SERVER_PATH = SERVER + "/portal/php/Login/";

	public static final String PORTAL_LOGIN_PAGE="login-exec.php";
	public static final String PORTAL_NOTIFICATIONS_PAGE="androidLoadPortalNotifications.php";

	public static final String AUTHENTICATION_PAGE="androidAuthentication.php";


}
