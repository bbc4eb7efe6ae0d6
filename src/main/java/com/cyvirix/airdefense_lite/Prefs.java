/*
 * Settings dialog with a single sound checkbox: the constructor stores the current value and the
 * activity, onCreate shows that value in the box, and either of two buttons hands the box's state
 * to MainActivity.ToggleSound before dismissing.
 */
package com.cyvirix.airdefense_lite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

public class Prefs extends Dialog 
{	
	private View saveButton;
	private MainActivity _mainActivity;	
	private boolean _playSound;
	  
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    setContentView(R.layout.settings);	   	    	    
	   
	    // This view and the OK button both go through CloseView, so either one saves the setting.
	    saveButton = findViewById(R.id.highscores);
	    saveButton.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View arg0) 
			{	
				CloseView();
			}
		});
	    
	    View okButton = findViewById(R.id.pref_ok_button);
	    okButton.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View arg0) 
			{	
				CloseView();
			}
		});	  

	    
	    CheckBox cb = findViewById(R.id.checkBoxSound); 
	    // _playSound only sets the starting state; the value saved is whatever the box shows when
	    // the dialog closes.
	    cb.setChecked(this._playSound);
	}
	
	private void CloseView()
	{		
        CheckBox cb = findViewById(R.id.checkBoxSound); 	
        
        // Only the two buttons reach this line, so closing the dialog another way, such as with
        // Back, saves nothing.
        _mainActivity.ToggleSound(cb.isChecked());

		dismiss();		
	}
	
	public Prefs(Context context, MainActivity mainActivity, boolean playSound) 
	{
		super(context); 
		
		_mainActivity = mainActivity;
		_playSound = playSound;
	}
}
