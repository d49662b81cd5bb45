package com.selvivo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selvivo.activities.SplashActivity;
import com.selvivo.activities.MainActivity;
import com.selvivo.activities.LoginActivity;
import com.selvivo.activities.NewOrderActivity;
import com.selvivo.activities.MapPickUpLocationActivity;
import com.selvivo.activities.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splash() throws Exception {
        System.setProperty("fleet.server", "http://127.0.0.1:1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(LoginActivity.class).setup();
        Robolectric.buildActivity(SignUpActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(NewOrderActivity.class).setup();
    }
}
