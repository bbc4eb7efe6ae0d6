package com.cyvirix.airdefense_lite;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a tap on its launcher icon would, in Robolectric, lets it load and prints what
 * its screen shows: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.startApp();

        System.out.println("Screen: " + Host.texts(activity.getWindow().getDecorView()));
        Dialog dialog = Host.dialog();
        if (dialog != null) System.out.println("Dialog: " + Host.texts(dialog));
    }
}
