/*
 * Shows a notification's message on a screen without a title bar. The text comes from the starting
 * intent's string extra under Keys.intentMessageKey and goes into one text view.
 */
package com.selvivo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.selvivo.controls.Keys;
import com.selvivo.mfleet.R;

public class GCMNotificationDetailsActivity extends Activity {

    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from removing the title is dropped, so the layout still loads.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_gcm_notification_details);

        bindViews();
    }

    private void bindViews() {
        messageText = (TextView) findViewById(R.id.tv_message);
        messageText.setText(getIntent().getStringExtra(Keys.intentMessageKey));
    }

}
