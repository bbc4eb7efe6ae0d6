package com.cyvirix.airdefense_lite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A yes/no question from the game. What the answers do depends on which of GameView's prompts it
 * is: exit the game, resume the paused game, or play again after a game over. Back does not close
 * it, so the game never stays paused with no prompt.
 */
public class CustomPrompt extends Dialog implements View.OnClickListener {

    protected GameView _gameView;
    private String _message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.prompt);

        ((TextView) findViewById(R.id.message)).setText(_message);
        findViewById(R.id.yes_button).setOnClickListener(this);
        findViewById(R.id.no_button).setOnClickListener(this);
    }

    public void onClick(View v) {
        dismiss();

        boolean yes = v.getId() == R.id.yes_button;
        if (_message.equals(getContext().getString(R.string.exit_game_text))) {
            if (yes) _gameView.EndGame(); else _gameView.PauseGame(false);
        } else if (_message.equals(getContext().getString(R.string.resume_game_text))) {
            if (yes) _gameView.ResumeGame(); else _gameView.EndGame();
        } else if (yes) {
            // Game over: play again. NewGame() resets the lists that draw() reads, so it holds the
            // same lock as GameView.onTouchEvent().
            synchronized (_gameView.getHolder()) {
                _gameView.NewGame(false);
            }
        } else {
            _gameView.EndOfGameUpSell();
        }
    }

    public CustomPrompt(Context context, GameView gameView, String message) {
        super(context);

        _gameView = gameView;
        _message = message;
        setCancelable(false);
    }
}
