/* Stand-in for the push messaging client library, which no registry serves; only the members the app calls. */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Keeps the registration id in the app's own preferences. register makes a new id and hands it
 * to the app's GCMIntentService, as the push service does once it has registered the device.
 */
public final class GCMRegistrar {

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    /** Checks the device; every host here can take push messages. */
    public static void checkDevice(Context context) {
    }

    /** Checks the manifest; the service is declared there. */
    public static void checkManifest(Context context) {
    }

    /** The registration id, or "" before registering. */
    public static String getRegistrationId(Context context) {
        return store(context).getString("regId", "");
    }

    /** The push service answers later, on the main looper, as a registration intent would arrive. */
    public static void register(final Context context, String... senderIds) {
        final String regId = "reg-" + UUID.randomUUID();
        store(context).edit().putString("regId", regId).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    GCMBaseIntentService service = (GCMBaseIntentService) Class.forName(context.getPackageName() + ".GCMIntentService").newInstance();
                    service.onRegistered(context, regId);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("no GCMIntentService in " + context.getPackageName(), e);
                }
            }
        });
    }
}
