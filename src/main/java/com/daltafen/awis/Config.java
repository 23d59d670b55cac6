package com.daltafen.awis;

public class Config
{
	public static final String SYSTEM_SERVER_PATH = System.getProperty("awis.server", "https://server.example") + "/olive/";

	public static final String MODULE_PATH = "library/plugins/plg_notifications/";

	// Page in plugin
	public static final String SYSTEM_LOGIN_PAGE="check_login.php";
	public static final String SYSTEM_NOTIFICATIONS_PAGE="androidLoadNotifications.php";



	public static final String PORTAL = "portal";
	public static final String PORTAL_SERVER_PATH = System.getProperty("awis.server", "https://server.example") + "/portal/php/Login/";

	public static final String PORTAL_LOGIN_PAGE="login-exec.php";
	public static final String PORTAL_NOTIFICATIONS_PAGE="androidLoadPortalNotifications.php";

	public static final String AUTHENTICATION_PAGE="androidAuthentication.php";


}
