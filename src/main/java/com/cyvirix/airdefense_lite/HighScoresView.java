/*
 * Builds the score table in onCreate from the stored list and has the constructor's dismiss
 * listener send the main activity back to its main screen. Each line is cut at its last comma, so
 * a name that holds commas stays whole. Lines without a comma are skipped and take no place
 * number.
 */
package com.cyvirix.airdefense_lite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * The server's high scores, one "name,score" a line, shown a row each with the place. Closing it,
 * by its button or Back, shows the main menu.
 */
public class HighScoresView extends Dialog {

    private String _list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.high_scores);

        TableLayout table = findViewById(R.id.scores_table);
        int place = 0;
        // An empty list splits into one empty line, which has no comma and adds no row, so the
        // table stays empty.
        for (String line : _list.split("\n")) {
            // For example, "Ann, B,42" has its last comma at index 6, giving the name "Ann, B" and
            // the score "42".
            int comma = line.lastIndexOf(',');
            if (comma < 0) continue;

            TableRow row = new TableRow(getContext());
            // place rises only for rows that are added, so the first row shown is "1." even after
            // skipped lines.
            addCell(row, ++place + ".");
            addCell(row, line.substring(0, comma));
            addCell(row, line.substring(comma + 1));
            table.addView(row);
        }

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    private void addCell(TableRow row, String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setPadding(8, 0, 8, 0);
        row.addView(cell);
    }

    public HighScoresView(Context context, String list, final MainActivity mainActivity) {
        super(context);

        _list = list;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                mainActivity.setUpMainScreen();
            }
        });
    }
}
