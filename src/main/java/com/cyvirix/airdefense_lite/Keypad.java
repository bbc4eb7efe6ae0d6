/*
 * Builds the level grid in code rather than from a layout, four columns wide, so the twelve
 * buttons fill three rows. A button is enabled only when its level is at most the saved level. A
 * click dismisses the dialog and has the main activity start that level.
 */
package com.cyvirix.airdefense_lite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * A button for each of the game's 12 levels. Levels above the highest one reached are locked; a
 * press on an open level starts the game there.
 */
public class Keypad extends Dialog {

    private static final int LEVELS = 12;

    private MainActivity _mainActivity;
    private int _savedLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Choose level");

        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(4);
        for (int level = 1; level <= LEVELS; level++) {
            // The anonymous listener needs an effectively final copy of the loop variable, so each
            // button keeps its own level.
            final int chosen = level;
            Button button = new Button(getContext());
            button.setText(String.valueOf(level));
            // With a saved level of 3, buttons 1 to 3 are open and 4 to 12 are disabled.
            button.setEnabled(level <= _savedLevel);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dismiss();
                    _mainActivity.startGame(chosen);
                }
            });
            grid.addView(button);
        }
        setContentView(grid);
    }

    public Keypad(Context context, MainActivity mainActivity, int savedLevel) {
        super(context);

        _mainActivity = mainActivity;
        _savedLevel = savedLevel;
    }
}
