/*
 * Groups app-wide settings as static fields: push sender and project identifiers, phone prefix and
 * support number, password and name length bounds, and the two interface language codes.
 */
package com.selvivo.controls;

public class AppSettings {

    public static String senderId = "YOUR_GCM_SENDER_ID";
    public static String projectName = "demo_project";

	public static String phonePrefix = "";
	public static String supportPhone = "+15550100000";

	public static int minPasswordLength = 8;
	public static int maxPasswordLength = 23;

	public static int minNameLength = 8;
	public static int maxNameLength = 23;

	public static String defaultLanguage = "en";
	public static String secondaryLanguage = "ar";
}
