package com.cyvirix.airdefense_lite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Landscape game screen: GameView fills it, with the banner ad over it. MainActivity.startGame
 * passes the level to start at and the lowest score that gets on the high-score board.
 */
public class GameActivity extends Activity
{
	GameView gameView;
	AdView adView;
	InterstitialAd mInterstitialAd;
	// True from the time an interstitial is shown until the activity is resumed after it, so that
	// GameView.pause() keeps the game thread and GameView.resume() starts no second one.
	public boolean interAdIsVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The manifest makes it landscape and full screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics screen = getResources().getDisplayMetrics();
		gameView = new GameView(this, getIntent().getIntExtra("level", 1), this, screen.widthPixels, screen.heightPixels);
		gameView.lowestHighScore = getIntent().getIntExtra("lowestHighScore", 0);
		// The same file and key that Settings saves through MainActivity.ToggleSound.
		gameView.playSound = getSharedPreferences("airdefense_lite", MODE_PRIVATE).getBoolean("play_sound", true);

		adView = new AdView(this);
		adView.loadAd(new AdRequest.Builder().build());

		FrameLayout layout = new FrameLayout(this);
		layout.addView(gameView);
		layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back pauses the game first and asks to resume it the next time.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			gameView.PromptToResumeGame();
			return true;
		}

		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		gameView.resume();
		interAdIsVisible = false;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		gameView.pause();
	}

	public void hideAd()
	{
		adView.setVisibility(View.GONE);
	}

	public void showAd()
	{
		adView.setVisibility(View.VISIBLE);
	}

	public void ShowGoogleInterstitialAd()
	{
		if (mInterstitialAd.isLoaded())
		{
			interAdIsVisible = true;
			mInterstitialAd.show();
		}
	}

	/**
	 * Stops the game thread, saves the highest level reached for Choose level and closes the game.
	 */
	public void stopGameThreadAndFinish()
	{
		// GameView.pause() keeps the thread while the game is paused or an ad shows; neither may
		// hold it now.
		interAdIsVisible = false;
		gameView.PauseGame(false);
		gameView.pause();

		SharedPreferences settings = getSharedPreferences("airdefense_lite", MODE_PRIVATE);
		if (gameView.gameLevel > settings.getInt("level", 1))
		{
			settings.edit().putInt("level", gameView.gameLevel).commit();
		}

		finish();
	}
}
