/*
 * Shows a full-screen, landscape start screen: a splash with a progress dialog while a background
 * task fetches high-score data through HighScores.getServerResponse, then either a HighScoresView
 * or the button menu. Menu clicks go through onClick, which starts GameActivity, opens the level
 * keypad, the settings dialog or the instructions, fetches the scores again, or finishes.
 * lowestHighScore and adProviderID are filled from server responses in showHighScores and passed
 * to GameActivity by startGame, so they keep their defaults of 0 and -1 until a fetch succeeds.
 * The sound setting lives in the private "airdefense_lite" preferences, which onClick reads back.
 */
package com.cyvirix.airdefense_lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements OnClickListener 
{			
	GameView airDefensePanel;
	InterstitialAd mInterstitialAd;	
	/**
	 * Stays 0 until showHighScores parses a server value, and is forwarded to the game under
	 * "lowestHighScore".
	 */
	private int lowestHighScore = 0;
	/**
	 * Stays -1 until an ad-provider response parses as an integer.
	 */
	private int adProviderID = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);  
                
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		// Ad loading starts as soon as the activity is created, before the high-score fetch.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);	
		
	    showHighScoresView();
    }
       
   @SuppressLint("NewApi")
   @Override   
   public boolean onKeyDown(int keyCode, KeyEvent event) 
   {  
       // Back finishes the activity and consumes the event; every other key returns false, marking
       // it unhandled.
       if (keyCode == KeyEvent.KEYCODE_BACK) 
       {  
             exitGame();    
             return true;  
       } 
                    
       return false;
   	}  
   
   private void exitGame()
   {
	   this.finish();
   }
	
	public void onResume() 
	{	    
	    super.onResume();
	
        // Runs on each resume, including the return from GameActivity, so the fade applies there
        // too.
        overridePendingTransition(R.layout.fadein, R.layout.fadeout);
	}
	
	@Override
	public void onPause() 
	{    
	    super.onPause();	
	}   
	
	private class InitAsyncTask extends AsyncTask<Void, Void, String>
	{	
		@Override
		public String doInBackground(Void... params) 
		{					
			// Runs off the UI thread; a null result sends onPostExecute to the menu instead of the
			// scores.
			return HighScores.getServerResponse(getBaseContext(), "?gid=3&a=g");
		}
		
		@Override
		protected void onPreExecute() 
		{		
			super.onPreExecute();			
		}
		
		@Override
		protected void onCancelled() 
		{			
			super.onCancelled();		
		} 
	     
		
		@Override
		protected void onPostExecute(String result) 
		{   
			try
			{
			    // A non-null result still may not show scores: showHighScores makes further
			    // requests and falls back to the menu itself.
			    if(result != null)
			    {
			    	showHighScores(result);
			    }
			    else
			    {
			    	setUpMainScreen();
			    }		
			    
			    dismissProgressDialog();
			    loadingDialog = null;			
			}
			catch (Exception ex)
			{}
		}
	}

    /**
     * Created by showHighScoresView, cleared by the task after dismissal, and checked by
     * dismissProgressDialog.
     */
    public ProgressDialog loadingDialog;
		
	private void showHighScoresView()
	{
	    setContentView(R.layout.splash);	
	    
	    // The task starts before the dialog exists, but onPostExecute is posted to the UI thread
	    // and cannot run until this method returns, so the dialog is already shown when it is
	    // dismissed.
	    InitAsyncTask initTask = new InitAsyncTask();	
		initTask.execute();	
	    
	    loadingDialog = new ProgressDialog(this);
		// Cancelable, so the user can close the dialog while the task keeps running.
		loadingDialog.setCancelable(true);
	    loadingDialog.setMessage("Loading...");
	    loadingDialog.show();	
	}
	
	public void ToggleSound(boolean isChecked)
	{
		// The same file and key that onClick reads for the settings dialog, where the default is
		// true.
		SharedPreferences settings = getSharedPreferences("airdefense_lite", MODE_PRIVATE); 
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("play_sound", isChecked);
		editor.commit();		
	}
	
	public void setUpMainScreen()
	{
		setContentView(R.layout.activity_main);
    	
	    findViewById(R.id.new_button).setOnClickListener(this);	    
	    findViewById(R.id.choose_button).setOnClickListener(this);	    
	    findViewById(R.id.settings_button).setOnClickListener(this);
	    findViewById(R.id.instructions_button).setOnClickListener(this);	    
	    findViewById(R.id.highscores_button).setOnClickListener(this);	    
	    findViewById(R.id.exit_button).setOnClickListener(this);
	}
	
	/**
	 * Scores are shown only when the lowest-score response parses as an integer. A null response
	 * or a NumberFormatException leads to the menu instead. For example, an ad-provider reply of
	 * "abc" throws before lowestScore is parsed, so the menu appears and lowestHighScore keeps its
	 * earlier value.
	 */
	public void showHighScores(String serverResponse)
	{	
		try
		{
			if(serverResponse != null)
			{
				String lowestScore = HighScores.getServerResponse(this, "?gid=3&a=ls");	
				
				String adProvider = HighScores.getServerResponse(this, "?gid=3&a=gad");	
				if(adProvider != null)
				{				
				    adProviderID = Integer.parseInt(adProvider);
				}
				
				if(lowestScore != null)
			    {			
					lowestHighScore = Integer.parseInt(lowestScore);
					new HighScoresView(this, serverResponse, this).show();
			    }	
				else
				{
					setUpMainScreen();
				}
			}
			else
			{
				setUpMainScreen();
			}
		} 
		catch (Exception ex)	
		{
			setUpMainScreen();		
	    }
	}
    
    @Override
    public void onClick(View v) 
    {    	
      switch (v.getId()) 
      { 		
     		// A new game always starts at level 1, whatever level was saved.
     		case R.id.new_button: 
    			startGame(1);
     		    break;    	
     		case R.id.choose_button:
     			try
     			{
     				// The keypad gets the last saved level, or 1 if none is saved; if opening it
     				// throws, the menu simply stays.
     				int savedLevel = getSharedPreferences("airdefense_lite", MODE_PRIVATE).getInt("level", 1);
     				Keypad keypad = new Keypad(this, this, savedLevel);		  
     				keypad.show();	     				
     			}
     			catch(Exception ex) {}
     		    break;    		 
    		case R.id.settings_button: 
    			// Defaults to true, so sound is on until the settings dialog stores false.
    			boolean playSound = getSharedPreferences("airdefense_lite", MODE_PRIVATE).getBoolean("play_sound", true);
    			new Prefs(this, this, playSound).show();	  
     		    break;    		   	
     		case R.id.instructions_button: 
    			new CustomDialog(this, getString(R.string.instructions_text)).show();	    			
     		    break;
     		case R.id.highscores_button: 
    			// Runs the whole fetch again: the splash replaces the menu and a new progress
    			// dialog appears.
    			showHighScoresView();		    			
     		    break;     		    
     		case R.id.exit_button:
     			exitGame();	
     		    break;   
        
      }
    }
    
    public void startGame(int level)
    {
		Bundle bundle = new Bundle(); 
		bundle.putInt("lowestHighScore", lowestHighScore);    
		bundle.putInt("level", level);    	
		bundle.putInt("adProviderID", adProviderID);    	
		
		Intent intent = new Intent(this, GameActivity.class); 
		intent.putExtras(bundle);    			
		startActivityForResult(intent, 0);
    }
    
	private void dismissProgressDialog()
	{
		// Skips the dismissal when the activity is finishing, when the task has already cleared
		// the dialog to null, or when the dialog is not showing.
		if ((!isFinishing() && loadingDialog != null) && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() 
	{
		dismissProgressDialog();
		super.onDestroy();
	}
}
