package com.cyvirix.airdefense_lite;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows GameView.message, such as "Level 2". Closing it, by its button or Back, clears the message
 * so that play goes on.
 */
public class ShowMessage extends CustomDialog {

    public ShowMessage(Context context, final GameView gameView) {
        super(context, gameView.message);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                gameView.message = null;
            }
        });
    }

    public void display() {
        show();
    }
}
