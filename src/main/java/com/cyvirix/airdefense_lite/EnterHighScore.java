package com.cyvirix.airdefense_lite;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.net.URLEncoder;

/**
 * Asks the player's name for a new high score and sends it with GameView.score to the server,
 * then asks whether to play again. A name is needed; Back does not close it.
 */
public class EnterHighScore extends Dialog {

    private GameView _gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.enter_high_score);

        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String name = ((EditText) findViewById(R.id.player_name)).getText().toString().trim();
                if (name.length() == 0) return;

                dismiss();
                new SubmitAsyncTask().execute(name);
            }
        });
    }

    private class SubmitAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... name) {
            try {
                String query = "?gid=3&a=s&n=" + URLEncoder.encode(name[0], "UTF-8") + "&s=" + _gameView.score;
                return HighScores.getServerResponse(getContext(), query);
            } catch (Exception ex) {
                return null;
            }
        }

        //Runs on the UI thread: the game-over prompt says whether the score was sent
        @Override
        protected void onPostExecute(String result) {
            _gameView.PromptForNewGame(result == null);
        }
    }

    public EnterHighScore(Context context, GameView gameView) {
        super(context);

        _gameView = gameView;
        setCancelable(false);
    }
}
