/*
 * Static helpers and session state shared across the app. The public static fields hold login,
 * token, message-mode and language values that any class can read or overwrite. The methods wrap
 * preference writes, locale switching, toasts, keyboard hiding, location checks, input validation
 * and fragment swaps. Every preference write goes to the default shared preferences and uses
 * commit, so it is finished before the method returns. setLanguage relies on savePreference and
 * saveLanguage to store the chosen code before it applies the locale.
 */
package com.selvivo.controls;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.selvivo.mfleet.R;

import java.util.Locale;

public class FleetApplication extends Application {

    /**
     * Session values start empty and last only as long as the process, because nothing in this
     * class stores them or loads them back.
     */
    public static String userId = "";
    public static String username = "";
    public static String displayUser = "";
    public static String clientId = "";
    public static String clientSecret = "";
    public static String accessToken = "";
    public static String tokenType = "";

    public static String refreshToken = "";
    public static String tokenExpiresIn = "";
    public static String codeId = "";

    public static String defaultMessageMode = "sms";
    public static String language = "en";

    // Set language of an app
    public static void setLanguage(Activity context, String code) {
        // The code is stored under Keys.langKey even when it is empty, so an empty code records an
        // empty choice and leaves the current locale as it is.
        FleetApplication.savePreference(context, Keys.langKey, code);
        if (!code.equalsIgnoreCase("")) {
            Locale locale = new Locale(code);
            // A non-empty code is also stored under the separate "Language" key before the locale
            // is applied.
            FleetApplication.saveLanguage(context, code);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Locale.setDefault changes the default for the whole process, and updateConfiguration
            // makes later resource lookups use the new locale, but text already on screen is not
            // reloaded by this call.
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    public static void saveLanguage(Context ctx, String lang) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Language", lang);
        editor.commit();
    }

    // Save string as preference value
    public static void savePreference(Activity context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    // Save boolean flag as preference state
    public static void savePreferenceFlag(Activity context, String key, Boolean flag) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, flag);
        editor.commit();
    }

    // show toast with current activity context and message
    public static void showToast(Activity context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // Hide soft keyboard
    public static void hideKeyboard(Activity context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    // Check if location service is enabled
    public static boolean isLocationEnabled(Activity context) {

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    // Validate email
    public static Boolean isValidEmail(String email) {
        try {
            if (email.contains(" ")) return false;
            String[] emailParts = email.split("@");
            // split drops trailing empty strings, so "user@" yields one part and is rejected here.
            if (emailParts.length != 2) return false;
            String[] domainParts = emailParts[emailParts.length - 1].split("\\.");
            if (domainParts.length < 2) return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Check if string value is numeric
    public static boolean isNumeric(String total) {
        boolean isNumeric = true;
        try {
            // parseDouble accepts forms such as "1e3", " 12 " and "NaN", so these count as
            // numeric. A null argument raises NullPointerException, which this catch does not
            // handle.
            Double.parseDouble(total);
        } catch (NumberFormatException excep) {
            isNumeric = false;
        }
        return isNumeric;
    }

    public static void replaceFragment(Activity act, Fragment mFragment) {
        android.app.FragmentManager fragmentManager = act.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Whatever fragment is in content_frame is replaced and not kept on a back stack, and
        // commit schedules the change instead of running it at once.
        fragmentTransaction.replace(R.id.content_frame, mFragment);
        fragmentTransaction.commit();
    }
}
