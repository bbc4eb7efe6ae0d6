package com.cyvirix.airdefense_lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the tests and the launcher share: starting the app, waiting on its threads, reading a screen. */
final class Host {

    /** Starts MainActivity as the launcher does and waits until it has loaded. */
    static MainActivity startApp() throws InterruptedException {
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitFor(() -> main.loadingDialog == null);
        return main;
    }

    /** Starts the GameActivity that main asked for, and waits for its first frame's level message. */
    static ActivityController<GameActivity> startGame(MainActivity main) throws InterruptedException {
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        waitFor(() -> dialog() instanceof ShowMessage);
        return game;
    }

    /** Runs the UI thread's posted work until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out; on top: " + (dialog() == null ? "no dialog" : dialog() + " " + texts(dialog())), condition.getAsBoolean());
    }

    /** The dialog showing on top, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses a button of the dialog on top. */
    static void press(int buttonId) {
        dialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the views under view, in order, each between brackets. */
    static String texts(View view) {
        if (view instanceof TextView) return "[" + ((TextView) view).getText() + "]";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }
}
