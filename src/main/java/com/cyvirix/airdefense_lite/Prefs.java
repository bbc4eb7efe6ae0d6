package com.cyvirix.airdefense_lite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

/**
 * Settings dialog. Either button saves the checkbox state through MainActivity.ToggleSound, while
 * Back closes it without saving.
 */
public class Prefs extends Dialog 
{	
	private View highScoreView;
	private MainActivity _airDefense;	
	private boolean _playSound;
	  
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    setContentView(R.layout.settings);	   	    	    
	   
	    highScoreView = (View) findViewById(R.id.highscores);
	    highScoreView.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View arg0) 
			{	
				CloseView();
			}
		});
	    
	    View prefsView = (View) findViewById(R.id.pref_ok_button);
	    prefsView.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View arg0) 
			{	
				CloseView();
			}
		});	  

	    
	    // The checkbox only exists after setContentView, so the constructor just stores the value
	    // applied here.
	    CheckBox cb = (CheckBox)findViewById(R.id.checkBoxSound); 
	    cb.setChecked(this._playSound);
	}
	
	private void CloseView()
	{		
        CheckBox cb = (CheckBox)findViewById(R.id.checkBoxSound); 	
        
        // The choice is read from the checkbox at close time, not on each toggle.
        _airDefense.ToggleSound(cb.isChecked());

		dismiss();		
	}
	
	public Prefs(Context context, MainActivity mainActivity, boolean playSound) 
	{
		super(context); 
		
		_airDefense = mainActivity;
		_playSound = playSound;
	}
}
