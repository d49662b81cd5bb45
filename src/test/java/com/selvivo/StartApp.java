package com.selvivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.selvivo.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start: launches the app from SplashActivity as the phone's launcher would, against the fleet
 * server stand-in, follows the screens it opens, prints each with what it shows, and writes a
 * screenshot of the last one to target/screenshot.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("fleet server stand-in: " + Phone.server.url());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (screen != null) {
            Activity current = screen;
            // Each settle sleeps about 0.5 s in total, so ten rounds give a screen up to about 5 s
            // to act.
            for (int i = 0; i < 10 && shadowOf(current).peekNextStartedActivity() == null && ShadowDialog.getLatestDialog() == null
                    && ShadowToast.getLatestToast() == null; i++) {
                Phone.settle();
            }
            System.out.println("screen: " + current.getClass().getSimpleName() + " " + texts(current.getWindow().getDecorView()));
            for (int i = 0; i < ShadowToast.shownToastCount(); i++) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog) System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
            // Clearing the toasts lets the next screen's wait depend on its own toasts only.
            ShadowToast.reset();
            Intent next = shadowOf(current).getNextStartedActivity();
            // A screen that starts nothing, or starts an implicit intent with no component, ends
            // the walk; otherwise the named class is built with the same intent, extras included.
            screen = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (screen == null) screenshot(current);
        }
    }

    /**
     * Walks the view tree depth first. A TextView, which includes buttons and edit fields, gives
     * its text, or its hint in brackets when the text is empty. Empty or not visible ones give
     * nothing. Visibility is checked on the TextView itself, not on its parents.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            return shown.isEmpty() || view.getVisibility() != View.VISIBLE ? "" : "[" + shown + "] ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist; the quality argument has no effect for PNG,
        // which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot of " + activity.getClass().getSimpleName() + ": target/screenshot.png");
    }
}
