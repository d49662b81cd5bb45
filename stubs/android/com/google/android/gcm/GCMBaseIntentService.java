/* Stand-in for the push messaging client library, which no registry serves; only the members the app calls. */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** Hands each received message intent to onMessage. */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        onMessage(getApplicationContext(), intent);
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorMessage);

    protected abstract void onUnregistered(Context context, String registrationId);
}
