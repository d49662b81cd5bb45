/*
 * Holds social media and website addresses as shared static strings.
 */
package com.selvivo.controls;

public class SocialLinks {
	
	public static String facebookUrl = "https://www.facebook.com/exampleco/";
	public static String twitterUrl = "https://twitter.com/";
	public static String websiteUrl = "http://www.partnersite.example";
	public static String siteUrl = "http://www.exampleco.example/";
}
