/*
 * Holds a single application code as a shared static string.
 */
package com.selvivo.controls;

public class AppCodes {
	public static String appCode = "YOUR_APP_CODE";
}
