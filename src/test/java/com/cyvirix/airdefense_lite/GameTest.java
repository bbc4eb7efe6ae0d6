/*
 * Runs the real GameActivity under Robolectric, where the game thread draws into GameSurface's
 * bitmap, and checks play through reflected GameView fields, taps, key presses and dialog buttons.
 * Each step waits with Host.waitFor, which idles the main looper until a condition holds, instead
 * of sleeping for a fixed time. The game's lists are changed while the activity is paused, so the
 * game thread is stopped during the change. After each test, stopGame finishes a running game,
 * stops the score server and resets the static ad interval.
 */
package com.cyvirix.airdefense_lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import scoreserver.ScoreServer;

/** The game screen and its dialogs, played as GameActivity runs it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    //The backgrounds' colours as 16-bit bitmaps hold them
    private static final int DAY = 0xff84cfef;
    private static final int NIGHT = 0xff101842;

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private MainActivity main;
    private ActivityController<GameActivity> game;
    private GameView view;

    @After
    public void stopGame() {
        // A test that has already ended its game is finishing and is not stopped a second time;
        // any other game has its thread stopped here, so none is left running after the test.
        if (game != null && !game.get().isFinishing()) game.get().stopGameThreadAndFinish();
        if (server != null) server.stop(0);
        // adHideInterval is static and outlives each test, so the zero that one test sets is put
        // back to ten seconds here.
        GameView.adHideInterval = 10 * 1000;
    }

    /** Starts the app, and from its menu the game at the level, up to its level message. */
    private void start(int level) throws Exception {
        main = Host.startApp();
        // If the menu opened the high scores at launch, they are closed first, so the game's
        // dialogs become the latest ones that Host.dialog reads.
        if (Host.dialog() instanceof HighScoresView) Host.press(R.id.close_button);
        main.startGame(level);
        game = Host.startGame(main);
        view = game.get().gameView;
    }

    /** Closes the level message, and waits for the first plane. */
    private void play() throws Exception {
        Host.press(R.id.ok_button);
        // Planes appear only once the message is cleared. assertPaused and waitForPlay read
        // planes().get(0), so they need at least one plane.
        Host.waitFor(() -> planes().size() > 0);
    }

    private <T> T field(String name) {
        return ReflectionHelpers.getField(view, name);
    }

    private ArrayList<Graphic> planes() {
        return field("planes");
    }

    /** The first plane holds its place while play is paused. */
    private void assertPaused() throws InterruptedException {
        float x = planes().get(0).getX();
        Thread.sleep(100);
        // The delta is 0, so any movement in 100 ms, about six frames at GameSurface's 16 ms per
        // frame, fails the check.
        assertEquals(x, planes().get(0).getX(), 0);
    }

    /** The first plane moves on once play goes on. */
    private void waitForPlay() throws InterruptedException {
        float x = planes().get(0).getX();
        Host.waitFor(() -> planes().get(0).getX() != x);
    }

    /** The game thread stops while the activity is left, as on a phone; change runs then. */
    private void whileLeft(Runnable change) {
        // Pausing stops the game thread, as leavingAndComingBackKeepsOneGameThread asserts, so
        // change does not race the frame loop; resuming starts the thread again.
        game.pause();
        change.run();
        game.resume();
    }

    /** A missile is put on the first plane; the next collision check counts the hit. */
    private void putMissileOnPlane() {
        Graphic missile = new Graphic(field("bmMissile"));
        // The missile sits 10 pixels right of the plane's left edge, level with its top, so the
        // two boxes overlap.
        missile.setX(planes().get(0).getX() + 10);
        missile.setY(planes().get(0).getY());
        ArrayList<Graphic> missiles = field("missiles");
        missiles.add(missile);
    }

    /** A missile of the rack is put on the first plane; the next frame checks the hit. */
    private void hitPlane() throws Exception {
        int score = view.score;
        Host.waitFor(() -> planes().size() > 0);
        whileLeft(this::putMissileOnPlane);
        // Passes once the hit has added exactly one point to the score read before it.
        Host.waitFor(() -> view.score == score + 1);
    }

    /** A bomb is put on the tank; the game is over once its explosion has shown. */
    private void bombTank() {
        whileLeft(() -> {
            Graphic tank = field("tank");
            Graphic bomb = new Graphic(field("bmBombL"));
            bomb.setX(tank.getX());
            bomb.setY(tank.getY() - 5);  //Below the buildings, above the ground
            ArrayList<Graphic> bombs = field("bombs");
            bombs.add(bomb);
        });
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make one tap. Two taps close together count
        // as a double tap, which is why the button tests sleep 650 ms between taps.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void pressBack() {
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private boolean prompting(int text) {
        // Host.texts lists texts in view order, so the prompt's message must be the first one for
        // this to match.
        return Host.dialog() instanceof CustomPrompt && Host.texts(Host.dialog()).startsWith("[" + context.getString(text) + "]");
    }

    private static int gameThreads() {
        int count = 0;
        // Counts the threads whose stack is inside GameView.run, one for each live game thread; a
        // thread that has not reached run yet, or has left it, is not counted.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(GameView.class.getName()) && frame.getMethodName().equals("run")) count++;
            }
        }
        return count;
    }

    @Test
    public void levelStartsWithItsMessageAndClosingItStartsPlay() throws Exception {
        start(1);

        assertEquals("Level 1", view.message);
        assertEquals("[Level 1][OK]", Host.texts(Host.dialog()));
        Bitmap screen = ((GameSurface.Holder) view.getHolder()).screen;
        // The background is drawn while the message shows: the centre pixel of the 480x320 screen
        // turns the day colour while no plane is out yet.
        Host.waitFor(() -> screen.getPixel(240, 160) == DAY);
        assertEquals(0, planes().size());

        play();

        assertNull(view.message);
        waitForPlay();
    }

    @Test
    public void doubleTapFiresAMissileAndReloadRefillsTheRack() throws Exception {
        start(1);
        play();
        ArrayList<Graphic> rack = field("staticMissiles");
        // A full rack holds seven missiles. A double tap moves one of them from the rack into the
        // flying list.
        assertEquals(7, rack.size());

        tap(100, 100);
        tap(100, 100);

        assertEquals(6, rack.size());
        assertEquals(1, ((ArrayList<?>) field("missiles")).size());
        tap(450, 295);  //Reload
        assertEquals(7, rack.size());
    }

    @Test
    public void hitsScoreAndTenPointsBringLevelTwoWithAnInterstitial() throws Exception {
        GameView.adHideInterval = 0;  //The banner's timer is due at the first point
        start(1);
        play();
        View banner = game.get().adView;

        hitPlane();
        // With the interval at 0, the first point hides the banner and the second shows it again.
        Host.waitFor(() -> banner.getVisibility() == View.GONE);
        hitPlane();
        Host.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(2, view.score);
        // Nine points plus one hit make ten, which starts level 2.
        view.score = 9;
        hitPlane();

        Host.waitFor(() -> Host.dialog() instanceof ShowMessage);
        assertEquals("Level 2", view.message);
        Bitmap screen = ((GameSurface.Holder) view.getHolder()).screen;
        Host.waitFor(() -> screen.getPixel(240, 160) == NIGHT);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(game.get().interAdIsVisible);
        // The listener reloads the interstitial when it closes, so another one is ready while
        // level 2 begins.
        assertTrue(game.get().mInterstitialAd.isLoaded());  //The next one, loaded when it closed
        assertEquals(2, view.gameLevel);
    }

    @Test
    public void backPausesThenAsksToResume() throws Exception {
        start(1);
        play();

        // The first Back only pauses play, with no prompt; the second shows the resume prompt.
        pressBack();
        assertPaused();
        pressBack();
        Host.waitFor(() -> prompting(R.string.resume_game_text));
        Host.press(R.id.yes_button);
        waitForPlay();

        pressBack();
        // Pause again, then No on the prompt ends the game instead of resuming it.
        pressBack();
        Host.waitFor(() -> prompting(R.string.resume_game_text));
        Host.press(R.id.no_button);
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void leavingAndComingBackKeepsOneGameThread() throws Exception {
        start(1);
        play();
        assertEquals(1, gameThreads());
        game.pause();
        assertEquals(0, gameThreads());
        game.resume();
        // waitFor allows for the new thread not having entered run yet when resume returns.
        Host.waitFor(() -> gameThreads() == 1);

        view.score = 9;
        hitPlane();  //Level 2 and its interstitial
        Host.waitFor(() -> game.get().interAdIsVisible);
        Thread thread = view.gameThread;
        game.pause();
        game.resume();

        // While an interstitial shows, pausing keeps the same thread alive and resuming starts no
        // second one; resuming also clears the flag.
        assertSame(thread, view.gameThread);
        assertTrue(thread.isAlive());
        assertEquals(1, gameThreads());
        assertFalse(game.get().interAdIsVisible);
    }

    @Test
    public void exitButtonAsksThenEndsTheGameAndSavesTheLevel() throws Exception {
        start(3);
        play();

        // On the 480x320 screen the top buttons sit at y 25: exit at x 375, pause at x 415 and
        // mute at x 455.
        tap(375, 25);  //Exit
        Host.waitFor(() -> prompting(R.string.exit_game_text));
        Host.press(R.id.no_button);
        waitForPlay();
        Thread.sleep(650);  //No double tap
        tap(375, 25);
        Host.waitFor(() -> prompting(R.string.exit_game_text));
        Host.press(R.id.yes_button);

        assertTrue(game.get().isFinishing());
        assertEquals(0, gameThreads());
        // Level 3 is above the default of 1, so exiting saves it for Choose level.
        assertEquals(3, context.getSharedPreferences("airdefense_lite", Context.MODE_PRIVATE).getInt("level", 1));
    }

    @Test
    public void aLowerLevelDoesNotReplaceTheSavedOne() throws Exception {
        context.getSharedPreferences("airdefense_lite", Context.MODE_PRIVATE).edit().putInt("level", 5).commit();
        start(2);

        game.get().stopGameThreadAndFinish();

        // Stopping a level 2 game leaves the saved 5 in place, because only a higher level is
        // written.
        assertEquals(5, context.getSharedPreferences("airdefense_lite", Context.MODE_PRIVATE).getInt("level", 1));
    }

    @Test
    public void muteAndPauseButtonsToggle() throws Exception {
        start(1);
        play();

        tap(455, 25);  //Mute
        assertFalse(view.playSound);
        Thread.sleep(650);
        tap(455, 25);
        assertTrue(view.playSound);

        Thread.sleep(650);
        tap(415, 25);  //Pause
        assertPaused();
        tap(415, 25);
        waitForPlay();
    }

    @Test
    public void aHitLeavesTheCollisionLoopsWhole() throws Exception {
        start(5);
        play();
        // Three planes on screen let the check show that one hit removes only its own plane.
        Host.waitFor(() -> planes().size() == 3);
        // With the game thread stopped, CheckForWinners runs on the test thread alone.
        game.pause();
        ArrayList<Graphic> missiles = field("missiles");
        putMissileOnPlane();

        view.CheckForWinners();

        assertEquals(1, view.score);
        assertEquals(2, planes().size());
        // The hit removes its missile as well as its plane, and the score rises by one.
        assertTrue(missiles.isEmpty());

        ArrayList<Graphic> targets = field("targets");
        ArrayList<Graphic> bombs = field("bombs");
        bombs.clear();
        int count = targets.size();
        Graphic last = targets.get(count - 1);
        for (int i = 0; i < 3; i++) {
            Graphic bomb = new Graphic(field("bmBombV"));
            // Only the first bomb lies inside the last building, against its right edge; the other
            // two are off screen and hit nothing.
            bomb.setX(i == 0 ? last.getX() + last.width - bomb.width : -100);  //Clear of the building before
            bomb.setY(i == 0 ? last.getY() : 0);
            bombs.add(bomb);
        }

        view.CheckForWinners();

        // Exactly one building goes, the last one, even though more bombs follow the hit in the
        // list.
        assertEquals(count - 1, targets.size());
        assertFalse(targets.contains(last));
    }

    @Test
    public void aHitAndALandingBombInOneFrameKeepTheSounds() throws Exception {
        start(1);
        play();
        Object sounds = field("_soundPool");
        ArrayList<Graphic> bombs = field("bombs");
        Graphic bomb = new Graphic(field("bmBombV"));
        bomb.setY(((Graphic) field("tank")).getY() + 100);  //Past the ground

        whileLeft(() -> {
            bombs.add(bomb);
            putMissileOnPlane();
        });
        // Both events land in the same frame: the hit scores a point and the bomb past the ground
        // is removed.
        Host.waitFor(() -> view.score == 1 && !bombs.contains(bomb));

        // The same SoundPool object is still held after both sounds have played in one frame.
        assertSame(sounds, field("_soundPool"));
    }

    @Test
    public void gameOverAboveTheLowestScoreSendsItToTheServer() throws Exception {
        // The local score server starts with no entries, as the empty first read shows.
        server = ScoreServer.start(ScoreServer.PORT, 1);
        start(1);
        play();
        // A score of 5 must beat the lowest high score that MainActivity passes, so game over asks
        // for a name.
        view.score = 5;

        bombTank();

        Host.waitFor(() -> Host.dialog() instanceof EnterHighScore);
        Host.press(R.id.send_button);  //No name
        // A blank name keeps the dialog open and sends nothing.
        assertTrue(Host.dialog() instanceof EnterHighScore);
        assertEquals("", HighScores.getServerResponse(context, "?gid=3&a=g"));
        ((EditText) Host.dialog().findViewById(R.id.player_name)).setText("Ace Pilot");
        Host.press(R.id.send_button);
        Host.waitFor(() -> prompting(R.string.game_over_score_submitted));
        // The entry comes back as a "name,score" line, the format HighScoresView splits.
        assertEquals("Ace Pilot,5\n", HighScores.getServerResponse(context, "?gid=3&a=g"));
    }

    @Test
    public void gameOverAsksToPlayAgain() throws Exception {
        start(2);
        play();
        view.score = 5;

        bombTank();

        Host.waitFor(() -> prompting(R.string.game_over_text));
        Host.press(R.id.yes_button);
        Host.waitFor(() -> Host.dialog() instanceof ShowMessage);
        assertEquals("Level 2", view.message);
        // Yes starts again at the same level with its message, and the score goes back to 0.
        assertEquals(0, view.score);
    }

    @Test
    public void noToPlayingAgainOffersTheFullVersion() throws Exception {
        start(1);
        play();
        bombTank();
        Host.waitFor(() -> prompting(R.string.game_over_text));

        Host.press(R.id.no_button);
        Host.waitFor(() -> Host.dialog() instanceof EndOfGameUpSell);
        Host.press(R.id.yes_button);  //Full version

        // The store page opens as an ACTION_VIEW intent for full_version_url, and the game
        // finishes after it.
        Intent store = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(context.getString(R.string.full_version_url)), store.getData());
        assertTrue(game.get().isFinishing());
    }
}
