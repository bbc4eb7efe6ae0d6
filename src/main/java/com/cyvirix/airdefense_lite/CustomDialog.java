/*
 * Keeps the text from the constructor until onCreate, which runs at the first show, puts it into
 * the message view; the layout also supplies the OK button, whose click dismisses the dialog.
 */
package com.cyvirix.airdefense_lite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows a text with an OK button that closes it.
 */
public class CustomDialog extends Dialog {

    private String _text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android throws an exception if a window feature is requested after the content view is
        // set, so this call must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.message);

        ((TextView) findViewById(R.id.message)).setText(_text);
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    public CustomDialog(Context context, String text) {
        super(context);

        _text = text;
    }
}
