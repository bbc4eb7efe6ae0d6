package com.cyvirix.airdefense_lite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Offered when the player does not play again: the full version opens its store page, and either
 * button ends the game.
 */
public class EndOfGameUpSell extends Dialog implements View.OnClickListener {

    private GameView _gameView;
    private String _message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.upsell);

        ((TextView) findViewById(R.id.message)).setText(_message);
        findViewById(R.id.full_version_button).setOnClickListener(this);
        findViewById(R.id.no_thanks_button).setOnClickListener(this);
    }

    public void onClick(View v) {
        dismiss();

        if (v.getId() == R.id.full_version_button) {
            _gameView.redirectToPlayStore(getContext().getString(R.string.full_version_url));
        }
        _gameView.EndGame();
    }

    public EndOfGameUpSell(Context context, GameView gameView, String message) {
        super(context);

        _gameView = gameView;
        _message = message;
        setCancelable(false);
    }
}
