/* Stand-in for Google Play services, which only a phone's Play services app serves; only the members the app calls. */
package com.google.android.gms.common.api;

public class Api {
}
