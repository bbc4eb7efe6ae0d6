package com.cyvirix.airdefense_lite;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Offered when the player does not play again: the full version opens its store page, and either
 * button ends the game.
 */
public class EndOfGameUpSell extends CustomPrompt {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Button) findViewById(R.id.yes_button)).setText("Full version");
        ((Button) findViewById(R.id.no_button)).setText("No thanks");
    }

    @Override
    public void onClick(View v) {
        dismiss();

        if (v.getId() == R.id.yes_button) {
            _gameView.redirectToPlayStore(getContext().getString(R.string.full_version_url));
        }
        _gameView.EndGame();
    }

    public EndOfGameUpSell(Context context, GameView gameView, String message) {
        super(context, gameView, message);
    }
}
