/*
 * Drives the start screen through Robolectric against a score server started inside this JVM,
 * which keeps its scores in memory and is seeded through the app's own
 * HighScores.getServerResponse. Each test builds the app with Host.startApp and checks what it
 * shows as bracketed view texts, using Host.dialog, Host.press and clicks on the main activity's
 * buttons. Tests that start a server have it stopped afterwards, so ScoreServer.PORT is free for
 * the next test. One test starts no server and checks that the menu still appears when nothing
 * answers.
 */
package com.cyvirix.airdefense_lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import scoreserver.ScoreServer;

/** The start screen and its menu, with the score-server stand-in in this JVM. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The six menu labels in screen order, each bracketed as Host.texts renders them.
     */
    private static final String MENU = "[New game][Choose level][Settings][Instructions][High scores][Exit]";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by startServer, so it stays null in tests that never start a server, and the stop
     * hook checks for that.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once and releases the port before the next test binds
        // it.
        if (server != null) server.stop(0);
    }

    private void startServer(int... scores) throws Exception {
        // The ad provider id 1 given here is what newGame later receives as the adProviderID
        // extra.
        server = ScoreServer.start(ScoreServer.PORT, 1);
        // Each score is stored under the name P plus its value, so 17 is stored as P17 with score
        // 17.
        for (int score : scores) HighScores.getServerResponse(context, "?gid=3&a=s&n=P" + score + "&s=" + score);
    }

    private static String screen(MainActivity main) {
        return Host.texts(main.getWindow().getDecorView());
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("airdefense_lite", Context.MODE_PRIVATE);
    }

    @Test
    public void startOpensTheServersScoresAndClosingThemShowsTheMenu() throws Exception {
        startServer(17, 42);

        MainActivity main = Host.startApp();

        assertTrue(Host.dialog() instanceof HighScoresView);
        // The server keeps scores best first, so 42 is listed before 17.
        assertEquals("[High scores][1.][P42][42][2.][P17][17][Close]", Host.texts(Host.dialog()));
        Host.press(R.id.close_button);
        assertNull(Host.dialog());
        assertEquals(MENU, screen(main));
    }

    @Test
    public void startWithoutTheServerShowsTheMenu() throws Exception {
        MainActivity main = Host.startApp();

        assertNull(Host.dialog());
        assertEquals(MENU, screen(main));
    }

    @Test
    public void highScoresFetchesTheListAgain() throws Exception {
        startServer(17);
        MainActivity main = Host.startApp();
        Host.dialog().onBackPressed();
        // Idling the main looper lets the dismissal run before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MENU, screen(main));
        // Ace is stored after the start-up list was shown, and its 30 outranks 17, so it only
        // appears if the button fetches the list again.
        HighScores.getServerResponse(context, "?gid=3&a=s&n=Ace&s=30");

        main.findViewById(R.id.highscores_button).performClick();

        // The loading message appears at once on click, but the list arrives later, which is why
        // the test waits for the dialog.
        assertEquals("Loading...", shadowOf(main.loadingDialog).getMessage());
        Host.waitFor(() -> Host.dialog() instanceof HighScoresView);
        assertEquals("[High scores][1.][Ace][30][2.][P17][17][Close]", Host.texts(Host.dialog()));
    }

    @Test
    public void newGameStartsLevelOneWithTheLowestScoreOnTheBoard() throws Exception {
        // Eleven scores fill the ten-place board, so the server's lowest-score answer is the tenth
        // best, which is 2.
        startServer(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        MainActivity main = Host.startApp();
        Host.press(R.id.close_button);

        main.findViewById(R.id.new_button).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("level", 0));
        assertEquals(2, intent.getIntExtra("lowestHighScore", 0));  //The tenth best of eleven
        assertEquals(1, intent.getIntExtra("adProviderID", 0));
    }

    @Test
    public void chooseLevelOffersTheLevelsReached() throws Exception {
        // Level 3 is saved as the highest reached, so keys 1 to 3 must be enabled and keys 4 to 12
        // disabled.
        preferences().edit().putInt("level", 3).commit();
        MainActivity main = Host.startApp();

        main.findViewById(R.id.choose_button).performClick();

        ViewGroup content = Host.dialog().findViewById(android.R.id.content);
        ViewGroup keys = (ViewGroup) content.getChildAt(0);
        assertEquals("[1][2][3][4][5][6][7][8][9][10][11][12]", Host.texts(keys));
        for (int level = 1; level <= 12; level++) {
            assertEquals("level " + level, level <= 3, keys.getChildAt(level - 1).isEnabled());
        }
        // Child index 1 is the key for level 2.
        keys.getChildAt(1).performClick();

        assertNull(Host.dialog());
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("level", 0));
    }

    @Test
    public void settingsSaveTheSoundChoiceOnlyOnAButton() throws Exception {
        MainActivity main = Host.startApp();

        main.findViewById(R.id.settings_button).performClick();
        CheckBox sound = Host.dialog().findViewById(R.id.checkBoxSound);
        assertTrue(sound.isChecked());
        sound.setChecked(false);
        Host.dialog().onBackPressed();
        assertNull(Host.dialog());
        // Leaving with Back saves nothing, so the key is still absent.
        assertFalse(preferences().contains("play_sound"));

        main.findViewById(R.id.settings_button).performClick();
        ((CheckBox) Host.dialog().findViewById(R.id.checkBoxSound)).setChecked(false);
        // Only the OK button writes play_sound.
        Host.press(R.id.pref_ok_button);
        assertFalse(preferences().getBoolean("play_sound", true));

        main.findViewById(R.id.new_button).performClick();
        ActivityController<GameActivity> game = Host.startGame(main);
        assertFalse(game.get().gameView.playSound);
        // Ends the game thread started by Host.startGame.
        game.get().stopGameThreadAndFinish();
    }

    @Test
    public void instructionsShowTheirText() throws Exception {
        MainActivity main = Host.startApp();

        main.findViewById(R.id.instructions_button).performClick();

        assertEquals("[" + context.getString(R.string.instructions_text) + "][OK]", Host.texts(Host.dialog()));
    }

    @Test
    public void exitAndBackFinishTheApp() throws Exception {
        MainActivity main = Host.startApp();
        main.findViewById(R.id.exit_button).performClick();
        assertTrue(main.isFinishing());

        main = Host.startApp();
        // The Back key must finish the activity just as the Exit button does.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void serverAnswersOtherThanOkGiveNull() throws Exception {
        startServer();

        assertEquals("1", HighScores.getServerResponse(context, "?gid=3&a=gad"));
        // An unknown action gets an empty 400 answer from the server, and getServerResponse turns
        // that into null.
        assertNull(HighScores.getServerResponse(context, "?gid=3&a=unknown"));
    }
}
