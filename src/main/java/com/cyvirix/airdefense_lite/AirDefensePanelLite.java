/*
 * Runs a tank-versus-aircraft shooter on a SurfaceView. It owns every sprite list, scales the art
 * to the screen, turns touches into tank moves and shots, advances movement, resolves hits and
 * draws each frame. The constructor creates an AirDefenseThreadLite with this panel.
 * surfaceCreated starts it and surfaceDestroyed stops it and waits for it. The first doDraw call
 * scales the images and starts a new game, so setUpImages must run before NewGame, which moves the
 * tank. Score thresholds in CheckLevel drive ChangeLevel. Dialogs and ads are posted to the
 * hosting Activity's UI thread.
 */
package com.cyvirix.airdefense_lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

public class AirDefensePanelLite extends SurfaceView implements SurfaceHolder.Callback
{
    /** Current level for game. */
    public int gameLevel;
    
    /** The thread that actually draws the animation. */
    private AirDefenseThreadLite _thread;
    
    /**
     * Created in loadSounds and released in EndGame; the four int sound fields below hold the IDs
     * returned by its load calls.
     */
    private SoundPool     _soundPool;
    
    /**
     * The background drawn each frame; ChangeLevel switches it between the scaled day and night
     * images.
     */
    private Bitmap        bgImage;
    
    /** Background graphic; null until the images have been set up. */
    private Graphic       background;
    
    //** Controls ad showing and hiding. */
    private long nextAdTime = System.currentTimeMillis() + 5000L;
    /**
     * Milliseconds that ToggleAd adds to the current time when it schedules the next banner flip.
     */
    static int adShowInterval = 20000; //20 sec.
    static int adHideInterval = 5000; // 5 sec.
    /**
     * Whether the banner ad is shown; ShowInterstitialAd and ToggleAd flip it only inside
     * Runnables posted to the UI thread.
     */
    private boolean adVisible = true;
    
    /** Indicates all game graphics have been loaded, sized and placed. */
    public boolean gameInitialized = false;
    
    /** Controls pausing of game and any physics and user input */
    private boolean pauseGameThread = false;
    /**
     * Set by the pause button and PromptToResumeGame; while true UpdatePhysics returns at once and
     * a touch reaches only the exit, mute and pause buttons.
     */
    private boolean pausePhysics = false;
    
    /** Controls sound playing */
    private long lastTimeSoundPlayed = System.currentTimeMillis();
    /**
     * Milliseconds after a played sound during which PlaySound ignores further requests.
     */
    private int soundDelay = 50;
    
    /** Controls how long explosions are seen */
    private long explosionDisplayTime = 50L;
    
    /**
     * Level now in play; the public gameLevel keeps the highest level reached and is raised in
     * ChangeLevel.
     */
    private int level;
    /**
     * Added to an aircraft's speed magnitude each time it wraps off an edge; the value is not
     * scaled to the screen.
     */
    final float planeIncrementSpeed = 0.2f;
    final float heliIncrementSpeed = 0.2f;
    /**
     * Per-level bomb speeds set in ChangeLevel and already scaled by screen width.
     */
    private float bombYSpeed;
    private float bombXSpeed;
    public int score = 0;
    public int highscore;
    /**
     * Per-level caps: the planes and helis kept on screen and the bombs each kind may drop before
     * a slot is freed again; the Droped counters count bombs against these caps.
     */
    private int totPlanes = 1;
    private int totHelis = 1;
    private int totPlaneBombsDroped = 0;
    private int totHeliBombsDroped = 0;
    /**
     * Scaled margin beyond each side edge where aircraft spawn and wrap; the drop methods also use
     * it as the least vertical gap between successive bombs.
     */
    private float offScreenX;
    /**
     * A bomb whose bottom edge passes this y explodes on the ground.
     */
    private float groundY;
    private boolean gameOver = false;
    Context context;
    /**
     * When nonzero and beaten by the final score, the end of a game opens EnterHighScore instead
     * of the new-game prompt.
     */
    public int lowestHighScore = 0;
    public boolean playSound=true;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private Graphic reload;
    private float reloadX, reloadY;
    /**
     * Unscaled pixel margins added around the reload button and the tank when hit-testing touches.
     */
    private final int intReloadXPadding = 5;
    private final int intReloadYPadding = 30;
    private final int intTankXandYPadding = 65;
    /**
     * Milliseconds within which a second touch-down counts as a double tap and fires.
     */
    private final int DOUBLE_TAP_TIME_DELAY = 600;
    /**
     * X the tank is moved to when a game ends, which takes it off the left side of the screen.
     */
    private final float TANK_OFF_SCREEN_X = -150;
    /**
     * X of the previous drag event, used to pick the left- or right-facing tank bitmap.
     */
    private int tankWidth, tankLastX;
    /**
     * Time of the pending first tap, or -1 when no first tap is waiting.
     */
    private long lastTouchTime = -1;
    private float scoreX, scoreY, highScoreY;
    private float scoreTextHeight; 
    /**
     * While non-null, touch, physics and level checks are skipped and doDraw draws only the
     * background; DisplayMessage sets it.
     */
    public String message;
    
    /** Base resolution that all graphics are scaled from. */
    private static float SCALE_HEIGHT = 320f;
    /**
     * Base 480 x 320 layout that getScaleWidth and getScaleHeight map onto the real screen size.
     */
    private static float SCALE_WIDTH  = 480f;
    
    /**
     * Missiles in flight; staticMissiles is the ammo row beside the reload button, which each shot
     * shortens and Reload refills.
     */
    private ArrayList<Graphic> missiles = new ArrayList<Graphic>();
    private ArrayList<Graphic> staticMissiles = new ArrayList<Graphic>();
    private ArrayList<Graphic> planes = new ArrayList<Graphic>();
    private ArrayList<Graphic> helis = new ArrayList<Graphic>();
    /**
     * Ground targets; destroying the last one ends the game, and doDraw lays out a new row
     * whenever the list is empty and the game is not over.
     */
    private ArrayList<Graphic> targets = new ArrayList<Graphic>();
    /**
     * Explosion frames with expiry times; doDraw draws only the last one and removes it once it
     * expires, so frames play from the last added back to the first.
     */
    private ArrayList<Graphic> explosions = new ArrayList<Graphic>();
    private ArrayList<Graphic> bombs = new ArrayList<Graphic>();
    private ArrayList<Graphic> heliBombs = new ArrayList<Graphic>();
    /**
     * Scaled missile height; a missile is dropped once its top is more than this above the screen.
     */
    float missileScaleHeight;
    /** The number of missiles currently in the missiles collection.
     * Saved here to call once per use in the heavy duty code.
     */
    int missilesSize;
    
    //Size of ArrayLists.  Saved here to call once per use in the heavy duty code.
    int arrayLen, bombSizeLen, heliBombSizeLen, planeSizeLen, heliSizeLen;
    /**
     * Scratch values reused inside the UpdatePhysics loops.
     */
    float locX, speedX, speedY;
    private float exitX, exitY, muteX, muteY, pauseX, pauseY;
    /**
     * Speed and altitude bounds: speeds come from ChangeLevel, altitudes from setUpImages.
     */
    private float maxHeliSpeed, minHeliSpeed, maxPlaneSpeed, minPlaneSpeed, maxHeliY, minHeliY, maxPlaneY, minPlaneY;
    /**
     * Both the size of the ammo row and the cap on missiles in flight.
     */
    private static int MAX_MISSILES = 7;
    /**
     * Number of target slots tried when a new target row is laid out.
     */
    private static int MAX_TARGETS = 7;
    /**
     * Anchor point of the ammo row, derived from the reload button's position.
     */
    float staticMissilesX, staticMissilesY;
    /**
     * Raw decoded art keyed by resource ID; setUpImages makes screen-sized copies from it and
     * EndGame drops it.
     */
    private SparseArray<Bitmap> _bitmapCache = new SparseArray<Bitmap>();

    /**sounds*/
    private int           fire_missile = 0;
    private int           reloadSnd = 0;
    private int           bomb_hit = 0;
    private int           bomb_hit_target = 0;
    /**
     * Screen-scaled bitmaps, null until setUpImages runs.
     */
    private Bitmap        bmHeli, bmBombL, bmBombR, bmBombV, bmMissile, bmTarget0, bmTarget1, bmTarget2, bmReload, bmReloadYellow, bmTankR, bmTankL,
                          bmPlaneL, bmPlaneR, bmExp0, bmExp1, bmExp2, dayBackgroundimg, nightBackgroundimg, bmExit, bmPause, bmResume, bmMute, bmUnMute;
    /**
     * Graphics used to hit-test the on-screen buttons; their bitmaps are swapped to show the
     * current state.
     */
    private Graphic       imgExit, imgPause, imgMute;
    /**
     * Shared generator for target layout and aircraft spawns; UpdatePhysics and the drop methods
     * also build fresh Random instances.
     */
    Random random = new Random();
    private Graphic tank;
    private Paint scorePaint = new Paint();
    /**
     * Rebuilt only when the score or high score changes, so doDraw just calls toString.
     */
    private StringBuilder scoreMessage = new StringBuilder(); 
    private StringBuilder highScoreMessage = new StringBuilder();

    /** The game view. */
    private Game gameView;
    
    /**
     * Calls only the superclass; the thread, sounds, context and cached bitmaps stay unset.
     */
    public AirDefensePanelLite(Context context)
    {
    	super(context);
    }
    
    /**
     * Constructor
     *
     * @param ctx The context
     * @param gameLevel The level to start the game at.
     * @param gv The game view object.
     */
    public AirDefensePanelLite(Context ctx, int gameLevel, Game gv) 
    {
    	// The art is decoded and the sounds loaded here; nothing is scaled until the first doDraw,
    	// because the view size is not known yet.
    	super(ctx);
    	context = ctx;
		fillBitmapCache();
        
        requestFocus();
        setFocusableInTouchMode(true);
        loadSounds();
        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        // Registering the callback is what makes surfaceCreated and surfaceDestroyed start and
        // stop the game thread.
        holder.addCallback(this);
        
        // create the game loop thread
    	_thread = new AirDefenseThreadLite(holder, ctx, this);
    	setFocusable(true); // make sure we get key events
    	// Stored so that the first NewGame(false) from doDraw opens at this level.
    	level = gameLevel;
    	gameView = gv;
    }
    
    /**
     * Can be called again; any old pool is released first, so PlaySound can rebuild the pool after
     * a failed play.
     */
    private void loadSounds()
    {
    	if (_soundPool != null)
    	{
        	_soundPool.release();
        	_soundPool = null;
    	}
    	// Up to 16 simultaneous streams on the music stream; load returns a sound ID that
    	// PlaySound later passes to play.
    	_soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 10) ;
    	fire_missile = _soundPool.load(getContext(), R.raw.fire_missle, 0);
    	bomb_hit = _soundPool.load(getContext(), R.raw.bomb_hit, 0);
    	bomb_hit_target = _soundPool.load(getContext(), R.raw.bomb_hits_target, 0);
    	reloadSnd = _soundPool.load(getContext(), R.raw.reload, 0);
    }
    
    /**
     * Decodes every drawable at full size in the 16-bit RGB_565 format with dithering off; scaling
     * happens later in setUpImages.
     */
    private void fillBitmapCache()
    {
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	opt.inPreferredConfig = Bitmap.Config.RGB_565;
    	opt.inDither = false;
    	opt.inSampleSize = 1;
    	opt.inJustDecodeBounds = false;
    	opt.mCancel = false;
    	_bitmapCache.put(R.drawable.bg, BitmapFactory.decodeResource(getResources(), R.drawable.bg, opt));
    	_bitmapCache.put(R.drawable.nightbg, BitmapFactory.decodeResource(getResources(), R.drawable.nightbg, opt));
    	_bitmapCache.put(R.drawable.planel, BitmapFactory.decodeResource(getResources(), R.drawable.planel, opt));
    	_bitmapCache.put(R.drawable.planer, BitmapFactory.decodeResource(getResources(), R.drawable.planer, opt));
    	_bitmapCache.put(R.drawable.tankl, BitmapFactory.decodeResource(getResources(), R.drawable.tankl, opt));
    	_bitmapCache.put(R.drawable.tankr, BitmapFactory.decodeResource(getResources(), R.drawable.tankr, opt));
    	_bitmapCache.put(R.drawable.missile, BitmapFactory.decodeResource(getResources(), R.drawable.missile, opt));
    	_bitmapCache.put(R.drawable.reload, BitmapFactory.decodeResource(getResources(), R.drawable.reload, opt));
    	_bitmapCache.put(R.drawable.reload_yellow, BitmapFactory.decodeResource(getResources(), R.drawable.reload_yellow, opt));
    	_bitmapCache.put(R.drawable.target0, BitmapFactory.decodeResource(getResources(), R.drawable.target0, opt));
    	_bitmapCache.put(R.drawable.target1, BitmapFactory.decodeResource(getResources(), R.drawable.target1, opt));
    	_bitmapCache.put(R.drawable.target2, BitmapFactory.decodeResource(getResources(), R.drawable.target2, opt));
    	_bitmapCache.put(R.drawable.exp0, BitmapFactory.decodeResource(getResources(), R.drawable.exp0, opt));
    	_bitmapCache.put(R.drawable.exp1, BitmapFactory.decodeResource(getResources(), R.drawable.exp1, opt));
    	_bitmapCache.put(R.drawable.exp2, BitmapFactory.decodeResource(getResources(), R.drawable.exp2, opt));
    	_bitmapCache.put(R.drawable.bombl, BitmapFactory.decodeResource(getResources(), R.drawable.bombl, opt));
    	_bitmapCache.put(R.drawable.bombr, BitmapFactory.decodeResource(getResources(), R.drawable.bombr, opt));
    	_bitmapCache.put(R.drawable.bombv, BitmapFactory.decodeResource(getResources(), R.drawable.bombv, opt));
    	_bitmapCache.put(R.drawable.heli, BitmapFactory.decodeResource(getResources(), R.drawable.heli, opt));
    	_bitmapCache.put(R.drawable.exit, BitmapFactory.decodeResource(getResources(), R.drawable.exit, opt));
    	_bitmapCache.put(R.drawable.mute, BitmapFactory.decodeResource(getResources(), R.drawable.mute, opt));
    	_bitmapCache.put(R.drawable.unmute, BitmapFactory.decodeResource(getResources(), R.drawable.unmute, opt));
    	_bitmapCache.put(R.drawable.pause, BitmapFactory.decodeResource(getResources(), R.drawable.pause, opt));
    	_bitmapCache.put(R.drawable.resume, BitmapFactory.decodeResource(getResources(), R.drawable.resume, opt));
    }
    
    /** Handles when the user touches the screen.  This controls every input save the volume one. */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) 
    {
    	// Locks the surface holder so input changes to the shared lists don't interleave with
    	// other code that holds the same lock.
    	synchronized (getHolder()) 
    	{
    		// Any exception while handling input is swallowed; the method still returns true, so
    		// the view keeps receiving the rest of the gesture.
    		try
    		{
		    	// Input is ignored while a level message is up, and before setUpImages has created
		    	// the background.
		    	if (message == null && background != null)
		    	{
					//Determine action and handle accordingly
					 int eventaction = event.getAction(); 
				     int X = (int)event.getX(); 
				     int Y = (int)event.getY(); 
					switch (eventaction ) 
				     { 
				     	//** User pressed down */
				     	case MotionEvent.ACTION_DOWN:
				     		if (!pausePhysics)
				     		{
					     		// The reload button is checked first, with its hit area widened by
					     		// 5 pixels sideways and 30 pixels up and down.
					     		if (PlayerTouchedGraphic(reload, X, Y, intReloadXPadding, intReloadYPadding))
					     		{
					     			reload.bitmap = bmReloadYellow;
					     			Reload();
					     			break;
					     		}
					     		//Handle double tap for shooting missles.  There are no other double tap actions.
					     		long thisTime = System.currentTimeMillis();
					     		// Example: a first tap at t=1000 stores 1000; a second at t=1400
					     		// gives 400 < 600 and fires. The initial -1 makes the very first
					     		// tap a single one.
					     		if (thisTime - lastTouchTime < DOUBLE_TAP_TIME_DELAY) 
					     		{// Double tap 
					     			// Double taps landing on the exit or pause button do not fire.
					     			if (!PlayerTouchedGraphic(imgExit, X, Y, 0, 0) && !PlayerTouchedGraphic(imgPause, X, Y, 0, 0))
					     			{
					     				// Fires only if fewer than MAX_MISSILES are in flight and
					     				// ammo remains; otherwise the reload sound plays and the
					     				// reload icon turns yellow as a cue.
					     				if (missiles.size() < MAX_MISSILES && staticMissiles.size() > 0)
					     				{
						     				PlaySound(fire_missile);
						     				Graphic aMissile = new Graphic(bmMissile);
						     				// The tank's horizontal middle and a point 5 scaled
						     				// pixels above its top are passed to setTouchedX and
						     				// setTouchedY.
						     				aMissile.setTouchedX(tank.locationX + (tankWidth / 2));
						     				aMissile.setTouchedY(tank.locationY - getScaleHeight(5));
						     				// Moves the missile up 5 unscaled pixels per
						     				// UpdatePhysics call.
						     				aMissile.speedY = -5;
						     				missiles.add(aMissile);
						     				// The first missile in the static row is the one
						     				// removed.
						     				staticMissiles.remove(0);
					     				}
					     				else
					     				{
					     					PlaySound(reloadSnd);
					     					reload.bitmap = bmReloadYellow;
					     				}
					     			}
					     			// Cleared so that a third tap starts a new pair instead of
					     			// firing again.
					     			lastTouchTime = -1;
					     			break;
					     		} 
					     		else 
					     		{	// Too slow for double tap - remember the touch time; a touch on the tank ends handling here.
					     			// This tap becomes the first half of a possible double tap.
					     			lastTouchTime = thisTime;
					     			
					     			// A single tap on the tank ends handling, so it reaches none
					     			// of the buttons below.
					     			if (PlayerTouchedGraphic(tank, X, Y, 0, 0))
			     					{
			     						break;
					     			}
					     		}
				     		}
				     		// Reached by single taps off the tank, and by every tap while paused,
				     		// so the buttons work even when physics is stopped.
				     		if (PlayerTouchedGraphic(imgExit, X, Y, 0, 0))
	     					promptToExitGame();
				     		else if (PlayerTouchedGraphic(imgMute, X, Y, 0, 0))
	     					ToggleSound(!playSound);
				     		else if (PlayerTouchedGraphic(imgPause, X, Y, 0, 0))
				     		{
				     			// The pause button's current bitmap serves as the pause state.
				     			if (imgPause.bitmap == bmPause)
				     			{
				     				imgPause.bitmap = bmResume;
					     			pausePhysics = true;
				     			}
				     			else
				     			{
				     				imgPause.bitmap = bmPause;
					     			pausePhysics = false;
				     			}
				     		}
				     		break;
				    	// Releasing any touch restores the normal reload icon unless paused.
				    	case MotionEvent.ACTION_UP:
				    		//this block resets the reload bitmap
				    		if (!pausePhysics)
				    			reload.bitmap = bmReload;
				    	    break;
				    	// A drag moves the tank only if it starts within 65 pixels of it; the
				    	// bitmap faces the drag direction and stays as it is when X is unchanged.
				    	case MotionEvent.ACTION_MOVE: 
				    		//this block is used solely to move the tank and change the tank bitmap
				    		if (!pausePhysics && PlayerTouchedGraphic(tank, X, Y, intTankXandYPadding, intTankXandYPadding))
				    		{
				     			tank.setTouchedX((int)event.getX());
				    			if (X < tankLastX)
				    				tank.bitmap = bmTankL;
				    			else if (X > tankLastX)
				    				tank.bitmap = bmTankR;
				    			tankLastX = X;
				    	     }
				    	     break;
				     } 
		    	}
    		}
    		catch (Exception ex)
    		{
    		}
    		return true; 
    	}
    }
    
    /*
     * Update all physics logic for the game.
     */
    public void UpdatePhysics() 
    {
		// Collision detection is done in CheckForWinners.
    	if (!gameInitialized || message != null || pausePhysics)
    		return;
    	
		// When a missile is removed, i and arrayLen both step back, so the element that slides
		// into index i is still visited. Example: with three missiles, removing index 1 sets i to
		// 0, so the next pass checks the old third missile at index 1.
		arrayLen = missiles.size();
		//** Update missles */
		for (int i=0; i < arrayLen; i++)
		{
			// The threshold is minus the missile height, so a missile is dropped only when it is
			// entirely above the top edge.
			if (missiles.get(i).locationY > -missileScaleHeight)
			{
				missiles.get(i).locationY += missiles.get(i).speedY;
			}
			else
			{
				missiles.remove(i);
				i--;
				arrayLen--;
			}
		}

		/** Update airplanes */
		arrayLen = planes.size();
		for (int i = 0; i < arrayLen; i++)
		{
			locX = planes.get(i).locationX;
			speedX = planes.get(i).speedX;
			speedY = planes.get(i).speedY;
			// A plane past the left margin reappears past the right margin at a new altitude and
			// speeds up leftward. On a 480-wide screen, x < -10 moves it to x = 490, and speed
			// -1.0 becomes -1.2 unless that passes -maxPlaneSpeed.
			if(locX < -offScreenX) //plane is off screen on left
			{
				// The altitude is minPlaneY plus a random share of maxPlaneY; at base size that
				// gives 65 up to 165.
				planes.get(i).locationY = minPlaneY + (float)Math.random() * maxPlaneY;
				planes.get(i).locationX = screenWidth + offScreenX;
				//** Accelerate plane v. left */
				if (speedX - planeIncrementSpeed > -maxPlaneSpeed)
					planes.get(i).speedX = speedX - planeIncrementSpeed;
				else
					planes.get(i).speedX = -maxPlaneSpeed;
				// Each wrap frees one plane-bomb slot if the counter has reached the cap.
				if (totPlaneBombsDroped >= totPlanes)
					totPlaneBombsDroped--;
			}
			else if (locX > screenWidth + offScreenX)  //plane is off screen on right
			{
				planes.get(i).locationY = minPlaneY + (float)Math.random() * maxPlaneY;
				planes.get(i).locationX = -offScreenX;
				//** Accelerate plane v. right */
				if (speedX + planeIncrementSpeed < maxPlaneSpeed)
					planes.get(i).speedX = speedX + planeIncrementSpeed;
				else
					planes.get(i).speedX = maxPlaneSpeed;
				if (totPlaneBombsDroped >= totPlanes)
					totPlaneBombsDroped--;
			}
			else  // plane is on screen
			{
				//** Move plane */
				planes.get(i).locationX = locX + speedX;
				// Each on-screen plane gets one drop attempt per update.
				DropPlaneBombs();
			}
		}

		/** Update helicopters */
		arrayLen = helis.size();
		for (int i = 0; i < arrayLen; i++)
		{
			locX = helis.get(i).locationX;
			speedX = helis.get(i).speedX;
			speedY = helis.get(i).speedY;
			if(locX < -offScreenX) //heli is off screen on left
			{
				// Heli altitudes stay inside the band from minHeliY to maxHeliY.
				helis.get(i).locationY = minHeliY + (float)Math.random() * (maxHeliY - minHeliY);
				helis.get(i).locationX = screenWidth + offScreenX;
				//** Accelerate heli v. left */
				if (speedX - heliIncrementSpeed > -maxHeliSpeed)
					helis.get(i).speedX = speedX - heliIncrementSpeed;
				else
					helis.get(i).speedX = -maxHeliSpeed;
				if (totHeliBombsDroped >= totHelis)
					totHeliBombsDroped--;
			}
			else if (locX > screenWidth + offScreenX)  //heli is off screen on right
			{
				helis.get(i).locationY = minHeliY + (float)Math.random() * (maxHeliY - minHeliY);
				helis.get(i).locationX = -offScreenX;
				//** Accelerate heli v. right */
				if (speedX + heliIncrementSpeed < maxHeliSpeed)
					helis.get(i).speedX = speedX + heliIncrementSpeed;
				else
					helis.get(i).speedX = maxHeliSpeed;
				if (totHeliBombsDroped >= totHelis)
					totHeliBombsDroped--;
			}
			else  // heli is on screen
			{
				// Each of the two checks passes about once in 400 updates, when the random int is
				// a multiple of 400. The first reverses horizontal travel and the second vertical
				// travel, and each attempts a bomb drop, so helis drop bombs only on these random
				// turns.
				Random random = new Random(); 
				if (Math.abs(random.nextInt() % 400) == 0)
				{
					helis.get(i).speedX = -speedX;
					 DropHeliBombs();
				}
				random = new Random(); 			
				if (Math.abs(random.nextInt() % 400) == 0)
				{
					helis.get(i).speedY = -speedY;
					 DropHeliBombs();
				}
				helis.get(i).locationX += helis.get(i).speedX;
				helis.get(i).locationY  += helis.get(i).speedY;
				//** Yo-Yo heli*/
				if (helis.get(i).locationY < minHeliY || helis.get(i).locationY > maxHeliY)
				{
					helis.get(i).speedY = -helis.get(i).speedY;
				}
			}
		}	
		
        /** Update plane bombs */
		arrayLen = bombs.size();
		for (int i=0; i < arrayLen; i++)
		{
			// Plane bombs move diagonally, carrying the plane's direction; heli bombs below fall
			// straight down.
			bombs.get(i).locationX += bombs.get(i).speedX;
			bombs.get(i).locationY +=  bombs.get(i).speedY;
		}
		
        /** Update heli bombs */
		arrayLen = heliBombs.size();
		for (int i=0; i < arrayLen; i++)
		{
			heliBombs.get(i).locationY +=  heliBombs.get(i).speedY;
		}
    }

    /** Randomly selects a plane to drop a random bomb
     * @see #DropHeliBombs()
     */
    private void DropPlaneBombs()
    {
    	// Two gates apply: fewer bombs dropped than totPlanes since slots were freed, and fewer
    	// plane bombs in flight than totPlanes.
    	if (totPlaneBombsDroped < totPlanes)
    	{
	    	bombSizeLen = bombs.size();
	    	planeSizeLen = planes.size();
	    	if (planeSizeLen > 0 && bombSizeLen < totPlanes)
	    	{
		    	random = new Random();
		    	int randBomb = random.nextInt(planeSizeLen);
				if (randBomb <= planeSizeLen)
				{
					Graphic bomb = null;
					// The bomb's image and sideways speed follow the direction the chosen plane is
					// travelling.
					if (planes.get(randBomb).speedX > 0)
					{
						bomb = new Graphic(bmBombR);
						bomb.speedX = bombXSpeed;
					}
					else
					{
						bomb = new Graphic(bmBombL);
						bomb.speedX = -bombXSpeed;
					}
					if (bomb != null)
					{
						bomb.locationX = planes.get(randBomb).locationX;
						// The bomb starts at the plane's bottom edge.
						bomb.locationY = planes.get(randBomb).locationY + planes.get(randBomb).height;
						bomb.speedY = bombYSpeed;
						// A new bomb is added only if it starts more than offScreenX above the
						// last bomb in the list. Example: with a margin of 10 and the last bomb at
						// y=150, a drop at y=120 is added and one at y=145 is not.
						if (bombSizeLen > 0)
						{
							if (bomb.locationY < bombs.get(bombs.size() - 1).locationY - offScreenX)
								bombs.add(bomb);
						}
						else
						{
							bombs.add(bomb);
						}
						// The counter rises even when the spacing check rejects the bomb, so a
						// rejected drop still uses up a slot.
						totPlaneBombsDroped++;
					}
				}
	    	}
    	}
    }
    
    /** Randomly selects a heli to drop a random bomb.
     * @see #DropPlaneBombs()
     */
    private void DropHeliBombs()
    {
    	// Only the dropped-bomb counter gates heli bombs; unlike plane bombs, the number already
    	// in flight is not checked.
    	if (totHeliBombsDroped < totHelis)
    	{
	    	heliBombSizeLen = heliBombs.size();
	    	heliSizeLen = helis.size();
	    	if (heliSizeLen > 0)
	    	{
		    	random = new Random();
		    	int randBomb = random.nextInt(heliSizeLen);
				if (randBomb <= heliSizeLen)
				{
					Graphic bomb = null;
					bomb = new Graphic(bmBombV);
					if (bomb != null)
					{
						bomb.locationX = helis.get(randBomb).locationX;
						bomb.locationY = helis.get(randBomb).locationY + helis.get(randBomb).height;
						// Heli bombs fall 1.25 times faster than plane bombs; with bombYSpeed 0.3
						// that is 0.375 per update.
						bomb.speedY = bombYSpeed * 1.25f;
						if (heliBombSizeLen > 0)
						{
							if (bomb.locationY < heliBombs.get(heliBombs.size() - 1).locationY - offScreenX)
								heliBombs.add(bomb);
						}
						else
						{
							heliBombs.add(bomb);
						}					
						totHeliBombsDroped++;
					}
				}
	    	}
    	}
    }

    /** Checks missile hits on planes, helis and bombs, and bomb hits on targets, the ground and the tank,
     * playing the corresponding sound effects. Once the game is over, prompts for a high score or a new game.
     */
    public void CheckForWinners()
    {
    	// The tank is null until setUpImages has run.
    	if (tank == null)
    		return;
    	
    	if (!gameOver)
    	{
	    	missilesSize = missiles.size();
	    	heliSizeLen = helis.size();
	    	planeSizeLen = planes.size();
	    	bombSizeLen = bombs.size();
	    	heliBombSizeLen = heliBombs.size();
			// Each missile can destroy at most one object per pass. Hits are tested in order:
			// planes, helis, plane bombs, heli bombs. The loops re-read size() because removals
			// shrink the lists.
			missileLoop:
			for (int i = 0; i < missiles.size(); i++)
			{
				for (int j = 0; j < planes.size(); j++)
				{
					if (Collide(missiles.get(i), planes.get(j)))
					{
						PlaySound(bomb_hit);
						CreateExplosion(planes.get(j), true);
						missiles.remove(i);
						planes.remove(j);
						// Each hit scores one point. CheckLevel may then change level, which
						// clears all the lists; the re-read sizes then end the loops.
						IncreaseScore();
						CheckLevel();
						// This missile is gone and the next one now stands at i.
						i--;
						continue missileLoop;
					}
				}
				for (int j = 0; j < helis.size(); j++)
				{
					if (Collide(missiles.get(i), helis.get(j)))
					{
						PlaySound(bomb_hit);
						CreateExplosion(helis.get(j), true);
						missiles.remove(i);
						helis.remove(j);
						IncreaseScore();
						CheckLevel();
						i--;
						continue missileLoop;
					}
				}
				for (int j = 0; j < bombs.size(); j++)
				{
					if (Collide(missiles.get(i), bombs.get(j)))
					{
						PlaySound(bomb_hit);
						// Bombs get the short explosion and aircraft the long one.
						CreateExplosion(bombs.get(j), false);
						missiles.remove(i);
						bombs.remove(j);
						IncreaseScore();
						CheckLevel();
						i--;
						continue missileLoop;
					}
				}
				for (int j = 0; j < heliBombs.size(); j++)
				{
					if (Collide(missiles.get(i), heliBombs.get(j)))
					{
						PlaySound(bomb_hit);
						CreateExplosion(heliBombs.get(j), false);
						missiles.remove(i);
						heliBombs.remove(j);
						IncreaseScore();
						CheckLevel();
						i--;
						continue missileLoop;
					}
				}
			}
			bombSizeLen = bombs.size();
			arrayLen = targets.size();
			// A plane bomb on a target destroys both. Losing the last target ends the game at
			// once: the tank is moved off screen and the method returns.
			bombLoop:
			for (int i = 0; i < bombs.size(); i++)
			{
				for (int j = 0; j < targets.size(); j++)
				{
					if (Collide(bombs.get(i), targets.get(j)))
					{
						PlaySound(bomb_hit_target);
						CreateExplosion(targets.get(j), true);
						bombs.remove(i);
						targets.remove(j);
						i--;
						if (targets.size() == 0)
						{
							tank.locationX = TANK_OFF_SCREEN_X;
							gameOver = true;
							return;
						}
						continue bombLoop;
					}
				}
				// A bomb reaching the ground plays a single short explosion frame.
				if (bombs.get(i).locationY + bombs.get(i).height > groundY)
				{
					PlaySound(bomb_hit);
					Graphic exp0 = new Graphic(bmExp0);
					exp0.locationX = bombs.get(i).locationX;
					exp0.locationY = bombs.get(i).locationY;
					exp0.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 1);
					explosions.add(exp0);
					bombs.remove(i);
				}
				//** The tank has collided with a bomb! */
				else if (Collide(bombs.get(i), tank))
				{
					PlaySound(bomb_hit);
					CreateExplosion(tank, true);
					bombs.remove(i);
					tank.locationX = TANK_OFF_SCREEN_X;
					gameOver = true;
					return;
				}
			}
			arrayLen = targets.size();
			heliBombSizeLen = heliBombs.size();
			// Here the outer loop runs over targets; after a hit, break moves on to the next
			// target.
			for (int i = 0; i < targets.size(); i++)
			{
				for (int j = 0; j < heliBombs.size(); j++)
				{
					if (Collide(heliBombs.get(j), targets.get(i)))
					{
						PlaySound(bomb_hit_target);
						CreateExplosion(targets.get(i), true);
						heliBombs.remove(j);
						targets.remove(i);
						if (targets.size() == 0)
						{
							tank.locationX = TANK_OFF_SCREEN_X;
							gameOver = true;
							return;
						}
						break;
					}
				}
			}
			heliBombSizeLen = heliBombs.size();
			// Heli bombs hitting the ground or the tank. Unlike plane bombs, a tank hit sets
			// gameOver without returning, so the loop goes on.
			for (int i = 0; i < heliBombs.size(); i++)
			{
				if (heliBombs.get(i).locationY + heliBombs.get(i).height > groundY)
				{
					PlaySound(bomb_hit);
					Graphic exp0 = new Graphic(bmExp0);
					exp0.locationX = heliBombs.get(i).locationX;
					exp0.locationY = heliBombs.get(i).locationY;
					exp0.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 1);
					explosions.add(exp0);
					heliBombs.remove(i);
				}
				else if (Collide(heliBombs.get(i), tank))
				{
					PlaySound(bomb_hit);
					CreateExplosion(tank, true);
					heliBombs.remove(i);
					tank.locationX = TANK_OFF_SCREEN_X;
					gameOver = true;
				}
			}
    	}
    	else
    	{
			// Once over, the game waits until doDraw has used up every explosion frame, then
			// pauses the thread. It shows the high-score dialog if the score beats a nonzero
			// lowestHighScore, and otherwise the game-over prompt.
			if (explosions.size() <= 0)
			{
    			PauseGame(true);
    			if (score > lowestHighScore && lowestHighScore != 0)
    			{
    				Context context = getContext();
    				AirDefensePanelLite lite = this;
    				((Activity) context).runOnUiThread(new Runnable()
					{
						public void run()
						{
		 					Dialog dialog = new EnterHighScore(context, lite);
		 					dialog.show();
						}
					});
    			}
    			else
    			{
    				PromptForNewGame(true);
    			}
			}
    	}
    }

    /** Creates an explosion at the vehicle's location that may be small or large */
    private void CreateExplosion(Graphic vehicle, boolean bigExplosion)
    {
    	// Every frame is placed at the vehicle's top-left corner, so the larger frames spread
    	// right and down from it.
    	float x = vehicle.locationX;
    	float y = vehicle.locationY;
    	// The long explosion adds frames expiring 250, 200, 150, 100 and 50 ms from now. doDraw
    	// plays them from the last added, so the bitmaps run small, medium, large, medium, small,
    	// each for about 50 ms.
    	if (bigExplosion)
    	{
			Graphic exp0 = new Graphic(bmExp0);
			exp0.locationX = x;
			exp0.locationY = y;
			exp0.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 5);
			explosions.add(exp0);
			
			Graphic exp1 = new Graphic(bmExp1);
			exp1.locationX = x;
			exp1.locationY = y;
			exp1.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 4);
			explosions.add(exp1);
			
			Graphic exp2 = new Graphic(bmExp2);
			exp2.locationX = x;
			exp2.locationY = y;
			exp2.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 3);
			explosions.add(exp2);
			
			Graphic exp3 = new Graphic(bmExp1);
			exp3.locationX = x;
			exp3.locationY = y;
			exp3.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 2);
			explosions.add(exp3);
			
			Graphic exp4 = new Graphic(bmExp0);
			exp4.locationX = x;
			exp4.locationY = y;
			exp4.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 1);
			explosions.add(exp4);
    	}
    	else
    	{
			// The short explosion adds three frames expiring at 150, 100 and 50 ms, shown as
			// small, medium, small.
			Graphic exp0 = new Graphic(bmExp0);
			exp0.locationX = x;
			exp0.locationY = y;
			exp0.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 3);
			explosions.add(exp0);
			
			Graphic exp1 = new Graphic(bmExp1);
			exp1.locationX = x;
			exp1.locationY = y;
			exp1.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 2);
			explosions.add(exp1);
			
			Graphic exp2 = new Graphic(bmExp0);
			exp2.locationX = x;
			exp2.locationY = y;
			exp2.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 1);
			explosions.add(exp2);	
    	}

    }

    /**
     * Does the actual drawing when called by the game thread
     * @param c The canvas to be draw on
     */
    public void doDraw(Canvas c) 
    {
		/** On the first draw the images are scaled and placed and a new game is started. */
        if (background == null) 
        {
           	// The first frame only sets up images, syncs the mute icon with playSound and starts a
           	// game at the stored level; nothing is drawn on it.
           	setUpImages();
           	ToggleSound(playSound);
            NewGame(false);
        }
        else
        {
        	c.drawBitmap(bgImage, 0, 0, null);
        	// While a message is showing, only the background is drawn.
        	if (message == null)
        	{
	        	Bitmap bitmap = reload.bitmap;
	        	c.drawBitmap(bitmap, reloadX, reloadY, null);
	        	// Lays out a new target row. Spacing is width / MAX_TARGETS. Each x is a random
	        	// amount below the spacing plus the previous x plus this target's width, and a
	        	// target is kept only if it fits before the right edge, so fewer than seven may
	        	// appear. Example at 480 wide: spacing 68; a 37-wide first target with a random 20
	        	// lands at 57.
	        	if (targets.size() == 0 && !gameOver)
	        	{
		        	int spacing = c.getWidth() / MAX_TARGETS;
		        	int lastTargetX = 0;
		        	float randYStart = getScaleHeight(195);
		        	for (int i = 0; i < MAX_TARGETS; i++)
		        	{
		        		// The absolute value of the remainder is 0, 1 or 2, so one of the three
		        		// cases always matches.
		        		int randTarget = Math.abs(random.nextInt() % 3);
		        		Graphic aTarget = null;
		        		switch (randTarget)
		        		{
		        			case 0:
		        				aTarget = new Graphic(bmTarget0);
		        				break;
		        			case 1:
		        				aTarget = new Graphic(bmTarget1);
		        				break;
		        			case 2:
		        				aTarget = new Graphic(bmTarget2);
		        				break;
		        			default: 
		        				break;
		        		}
		        		if (aTarget != null)
		        		{
			        		lastTargetX = random.nextInt(spacing) + lastTargetX + aTarget.width;
			        		// The row sits 195 scaled pixels down, jittered by 0 to 16 unscaled
			        		// pixels.
			        		float randY = randYStart + random.nextInt(17);
			        		aTarget.locationX = lastTargetX;
			        		aTarget.locationY = randY;
			        		if (lastTargetX < screenWidth - aTarget.width)
			        			targets.add(aTarget);
		        		}
		        	 }
	        	}
	        	arrayLen = targets.size();
	        	for (int i = 0; i < arrayLen; i++)
	        	{
	        		bitmap = targets.get(i).bitmap;
	        		c.drawBitmap(bitmap, targets.get(i).locationX, targets.get(i).locationY, null);
	        	}
	        	
	        	arrayLen = staticMissiles.size();
	        	for (int i = 0; i < arrayLen; i++)
	        	{
	        		bitmap = staticMissiles.get(i).bitmap;
	        		c.drawBitmap(bitmap, staticMissiles.get(i).locationX, staticMissiles.get(i).locationY, null);
	        	}
	        	
	        	// At most one plane spawns per frame until the level's count is reached. A coin
	        	// flip picks the side, and the speed falls between minPlaneSpeed and minPlaneSpeed
	        	// + maxPlaneSpeed; at level 1 on a 480-wide screen that is 0.3 up to 0.6.
	        	if (planes.size() < totPlanes && !gameOver)
	        	{
	        		Graphic aPlane;
	        		int planeDirection = random.nextInt(2) + 1;
	        		if (planeDirection == 1)
	        		{
	        			aPlane = new Graphic(bmPlaneR);
	        			aPlane.locationX = -offScreenX;
	        			aPlane.speedX = minPlaneSpeed + (float)Math.random() * maxPlaneSpeed;
	        		}
	        		else
	        		{
	        			aPlane = new Graphic(bmPlaneL);
	        			aPlane.locationX = screenWidth + offScreenX;
	        			aPlane.speedX = -(minPlaneSpeed + (float)Math.random() * maxPlaneSpeed);
	        		}
        			// nextFloat adds less than one pixel, so new planes start at about minPlaneY.
        			aPlane.locationY = minPlaneY + random.nextFloat();
        			planes.add(aPlane);
        			// Each spawned plane frees one bomb slot.
        			if (totPlaneBombsDroped > 0)
        				totPlaneBombsDroped--;
	        	}
	        	
	        	if (helis.size() < totHelis && !gameOver)
	        	{
	        		Graphic aHeli = new Graphic(bmHeli);
	        		int planeDirection = random.nextInt(2) + 1;
	        		if (planeDirection == 1)
	        		{
	        			aHeli.locationX = -offScreenX;
	        			aHeli.speedX = minHeliSpeed + (float)Math.random() * maxHeliSpeed;
	        		}
	        		else 
	        		{
	        			aHeli.locationX = screenWidth + offScreenX;
	        			aHeli.speedX =  -(minHeliSpeed + (float)Math.random() * maxHeliSpeed);
	        		}
        			// New helis always start moving upward.
        			aHeli.speedY = -(minHeliSpeed + (float)Math.random() * maxHeliSpeed);
        			aHeli.locationY = minHeliY + random.nextFloat();
    				helis.add(aHeli);
        			if (totHeliBombsDroped > 0)
        				totHeliBombsDroped--;
	        	}
	        	
	        	arrayLen = missiles.size();
	        	for (int i = 0; i < arrayLen; i++)
	        	{
        			bitmap = missiles.get(i).bitmap;
            		c.drawBitmap(bitmap, missiles.get(i).locationX, missiles.get(i).locationY, null);
	        	}
	        	
	        	arrayLen = planes.size();
	        	for (int i = 0; i < arrayLen; i++)
	        	{
    				bitmap = planes.get(i).bitmap;
            		c.drawBitmap(bitmap, planes.get(i).locationX, planes.get(i).locationY, null);
	        	}
	        	
	        	arrayLen = helis.size();
	        	for (int i = 0; i < arrayLen; i++)
	        	{
    				bitmap = helis.get(i).bitmap;
            		c.drawBitmap(bitmap, helis.get(i).locationX, helis.get(i).locationY, null);
	        	}
	        	
	        	arrayLen = bombs.size();
	        	for (int i = 0; i < arrayLen; i++)
	        	{
    				bitmap = bombs.get(i).bitmap;
            		c.drawBitmap(bitmap, bombs.get(i).locationX, bombs.get(i).locationY, null);
	        	}
	        	
	        	arrayLen = heliBombs.size();
	        	for (int i = 0; i < arrayLen; i++)
	        	{
    				bitmap = heliBombs.get(i).bitmap;
            		c.drawBitmap(bitmap, heliBombs.get(i).locationX, heliBombs.get(i).locationY, null);
	        	}
        		if (tank != null)
        		{
        			bitmap = tank.bitmap;
            		c.drawBitmap(bitmap, tank.locationX, tank.locationY, null);
        		}
        		
        		// Only the most recently added explosion frame is drawn, and it is removed once
        		// its time has passed.
        		if (explosions.size() > 0)
        		{
        			int i = explosions.size() - 1;
    				bitmap = explosions.get(i).bitmap;
            		c.drawBitmap(bitmap, explosions.get(i).locationX, explosions.get(i).locationY, null);
            		if (System.currentTimeMillis() > explosions.get(i).displayTime)
            			explosions.remove(i);
        		}
        		
        		bitmap = imgExit.bitmap;
        		c.drawBitmap(bitmap, exitX, exitY, null);
        		
        		bitmap = imgMute.bitmap;
        		c.drawBitmap(bitmap, muteX, muteY, null);
        		
        		bitmap = imgPause.bitmap;
        		c.drawBitmap(bitmap, pauseX, pauseY, null);
 
        		/** Write the score to the screen */        		
        		c.drawText(scoreMessage.toString(), scoreX, scoreY, scorePaint);
        		// The high score follows the score live during play.
        		if (score > highscore)
        		{
        			highscore = score;
        			highScoreMessage.delete(0, highScoreMessage.length());
        			highScoreMessage.append("High Score: ");
        			highScoreMessage.append(highscore);
        		}
        		c.drawText(highScoreMessage.toString(), scoreX, highScoreY, scorePaint);
	        }
        }
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height)
    {
    }
    /* Callback invoked when the surface is created */
    public void surfaceCreated(SurfaceHolder holder)
    {
    	try
    	{
	    	// start the animation thread
	    	if (!_thread.isAlive())
	    	{
	    		//Recreate the thread if it is no longer alive.
	    	    _thread = new AirDefenseThreadLite(holder, context, this);
	    	}
	        _thread.setRunning(true);
	        _thread.start();
    	}
    	catch (IllegalThreadStateException itse)
		{
    		//Don't crash app if the thread has already started
    		Log.d("Panel", itse.getMessage(),itse);
		}
    }

    /* Callback invoked when the Surface has been destroyed.
     * Must be synchronous with the thread running
     * under the surface. Return only after the thread has
     * been fully stopped.
    */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        boolean retry = true;
        // Tells the loop to stop, then joins until the thread has finished, retrying if
        // interrupted, so nothing draws on a destroyed surface.
        _thread.setRunning(false);
        while(retry)
        {
        	try
            {
	              _thread.join();
	              retry = false;
            }
            catch (InterruptedException e) { }
        }
    }
    
    /** Toggles the pause.
     * @param pause If true, will pause the thread, else will unpause the thread.
     */
    public void PauseGame(boolean pause)
    {
    	_thread.Pause(pause);
    }
    
    /** Checks whether a touch lies within the graphic's bounds, widened by the given buffers.
     * @param g The graphic to test.
     * @param touchX The touch X coordinate.
     * @param touchY The touch Y coordinate.
     * @param xBuffer Extra horizontal margin around the graphic.
     * @param yBuffer Extra vertical margin around the graphic.
     * @return True if the graphic was touched.
     */
    private boolean PlayerTouchedGraphic(Graphic g, int touchX, int touchY, int xBuffer, int yBuffer)
    {
    	// The bounds are strict and widened by the buffers. Example: a tank at x=200 that is 52
    	// wide, with a 65 buffer, accepts touches with 135 < x < 317. A null graphic never
    	// matches.
    	if (g != null)
    	{
    		int width = g.width;
    		int height = g.height;
    		if (touchX > g.locationX - xBuffer && touchX < g.locationX + width + xBuffer && touchY > g.locationY - yBuffer && touchY < g.locationY + height + yBuffer)
    			return true;
    	}
		return false;
    }
    
    /** Displays the prompt for starting a new game */
	public void PromptForNewGame(final boolean displayGameOverMessage)
	{
		Context context = getContext();
		final AirDefensePanelLite lite = this;
		((Activity) context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				String msg;
				// true gives the game-over text; false gives the score-submitted text.
				if (displayGameOverMessage)
					msg = context.getString(R.string.game_over_text);
				else
					msg = context.getString(R.string.game_over_score_submitted);
				Dialog dialog = new CustomPrompt(context, lite, msg);
				dialog.show();
			}
		});
	}
	
	/** Opens the given store URL */
	public void redirectToPlayStore(final String URL)
	{
		Context context = getContext();
		((Activity) context).runOnUiThread(new Runnable()
		{
			public void run()
			{
		        // The URL is parsed and opened with an ACTION_VIEW intent from the hosting
		        // Activity.
		        Uri uri = Uri.parse(URL);
		        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		        ((Activity) context).startActivity(goToMarket);
			}
		});
	}
	
	/** Pauses the game and shows the upsell dialog */
	public void EndOfGameUpSell()
	{
		PauseGame(true);
		Context context = getContext();
		final AirDefensePanelLite lite = this;
		((Activity) context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				Dialog dialog = new EndOfGameUpSell(context, lite, context.getString(R.string.end_of_gaem_upsell_text));
				dialog.show();
			}
		});
	}

	/** Frees-up used resources */
	public void EndGame()
	{
    	// Releases the sound pool, drops the decoded-art cache, clears gameInitialized and
    	// finishes the hosting Activity.
    	if (_soundPool != null)
    	{
        	_soundPool.release();
        	_soundPool = null;
    	}
    	if (_bitmapCache != null)
    	{
    		_bitmapCache = null;
    	}
    	gameInitialized = false;
		((Activity) getContext()).finish();
	}
	
	/** Resets the game for a new try */
	public void NewGame(boolean startAtLevelOne)
	{
		// false keeps the current level.
		if (startAtLevelOne)
			level = 1;
		
		bgImage = dayBackgroundimg;
		gameOver = false;
		score = 0;
		scoreMessage.delete(0, scoreMessage.length());
		scoreMessage.append("Score: ");
		scoreMessage.append(score);
		
		highScoreMessage.delete(0, highScoreMessage.length());
		highScoreMessage.append("High Score: ");
		highScoreMessage.append(highscore);
		
	
		// The tank is centred using half the width of the cached, unscaled tank bitmap.
		tank.locationX = screenWidth / 2 - _bitmapCache.get(R.drawable.tankr).getWidth() / 2;
		
		// ChangeLevel clears all moving objects and refills the ammo row; targets are left alone,
		// and doDraw rebuilds them only when the list is empty.
		ChangeLevel(level);
	   	// Restarts a thread paused at the end of the previous game.
	   	PauseGame(false);
	}
	
	public void sleep(int sleep_time)
	{
		try
		{
			// Blocks whichever thread calls it for the given milliseconds.
			Thread.sleep(sleep_time);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
    
	/** Checks whether the bounding boxes of two graphics overlap.
	 * @param g1 The first graphic to e compared to the second graphic for a collision.
	 * @param g2 The second graphic to be compared to the first graphic for a collision.
	 * @return False if the X or Y variables do not overlap, else true is returned.
	 */
	private boolean Collide(Graphic g1, Graphic g2)
    {
		// Strict overlap of the two bounding boxes, so boxes that merely touch don't collide.
		// Example: g1 at x=0 with width 10 and g2 at x=10 fail the first test because 10 > 10 is
		// false.
		return (g1.locationX + g1.width > g2.locationX && g1.locationX < g2.locationX + g2.width &&
				g1.locationY < g2.locationY + g2.height && g1.locationY + g1.height > g2.locationY);
    }

	/** Refills the row of static missiles
	 */
	private void Reload()
	{
		// Rebuilds all MAX_MISSILES rounds. Offsets from staticMissilesX start at -100 scaled and
		// step right by 14: -100, -86, up to -16. A shot removes index 0, the leftmost round.
		staticMissiles.clear();
        float iSpacing = getScaleWidth(100);
        Graphic missile;
        for (int i = 0; i < MAX_MISSILES; i++)
        {
        	missile = new Graphic(bmMissile);
        	missile.locationX = staticMissilesX - iSpacing;
        	missile.locationY = staticMissilesY;
            iSpacing -= getScaleWidth(14);
            staticMissiles.add(missile);
        }
	}
	private void DisplayMessage(String msg)
	{
		// Setting message before posting blocks input, physics and level checks immediately,
		// before ShowMessage appears on the UI thread.
		message = msg;
		Context context = getContext();
		final AirDefensePanelLite lite = this;
		((Activity) context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				new ShowMessage(context, lite).display();
			}
		});
	}
	
	private void ResetForNextLevel()
	{
		// Clears every moving object and explosion and refills ammo; targets and the bomb counters
		// are kept.
		bombs.clear();
		missiles.clear();
		planes.clear();
		helis.clear();
		heliBombs.clear();
		explosions.clear();
		Reload();
	}
	
	 /** Changes the level of the game */
	private void ChangeLevel(int lvl)
	{
		// Speeds scale with screen width. Example: on a 960-wide screen speedScale is 2, so level
		// 4's top plane speed of 1.3 becomes 2.6.
		float speedScale = (screenWidth / SCALE_WIDTH);
		switch (lvl)
		{
			case 1:
				//** First level initializer */
				bgImage = dayBackgroundimg;
				totPlanes = 1;
				totHelis = 1;
				minPlaneSpeed = 0.3f * speedScale;
				maxPlaneSpeed = 0.3f * speedScale;
				bombXSpeed = 0.2f * speedScale;
				bombYSpeed = 0.2f * speedScale;
				DisplayMessage("Level 1");
				break;
			case 2:
				//**Second level initializer */
				ShowInterstitialAd();
				bgImage = nightBackgroundimg;
				totPlanes = 1;
				totHelis = 1;
				minPlaneSpeed = 0.5f * speedScale;
				maxPlaneSpeed = 0.7f * speedScale;
				bombXSpeed = 0.3f * speedScale;
				bombYSpeed = 0.3f * speedScale;
				DisplayMessage("Level 2");
				break;
			case 3:
				//** Third level initializer */
				bgImage = dayBackgroundimg;
				totPlanes = 2;
				totHelis = 1;
				minPlaneSpeed = 0.5f * speedScale;
				maxPlaneSpeed = 0.7f * speedScale;
				bombXSpeed = 0.3f * speedScale;
				bombYSpeed = 0.3f * speedScale;
				DisplayMessage("Level 3");
				level = 3;
				break;
			case 4:
				// ** 4th level initializer */
				ShowInterstitialAd();
				bgImage = nightBackgroundimg;
				totPlanes = 2;
				totHelis = 1;
				minPlaneSpeed = 0.7f * speedScale;
				maxPlaneSpeed = 1.3f * speedScale;
				bombXSpeed = 0.3f * speedScale;
				bombYSpeed = 0.3f * speedScale;
				DisplayMessage("Level 4");
				level = 4;
				break;
			case 5:
				// ** 5th level initializer */
				bgImage = dayBackgroundimg;
				totPlanes = 3;
				totHelis = 2;
				minPlaneSpeed = 1.0f * speedScale;
				maxPlaneSpeed = 1.6f * speedScale;
				bombXSpeed = 0.5f * speedScale;
				bombYSpeed = 0.5f * speedScale;
				DisplayMessage("Level 5");
				level = 5;
				break;
			case 6:
				//  ** 6th level initializer */
				ShowInterstitialAd();
				bgImage = nightBackgroundimg;
				totPlanes = 3;
				totHelis = 2;
				minPlaneSpeed = 1.7f * speedScale;
				maxPlaneSpeed = 1.8f * speedScale;
				bombXSpeed = 0.7f * speedScale;
				bombYSpeed = 0.7f * speedScale;
				DisplayMessage("Level 6");
				level = 6;
				break;
			case 7:
				//** 7th level initializer */
				bgImage = dayBackgroundimg;
				totPlanes = 4;
				totHelis = 2;
				minPlaneSpeed = 1.8f * speedScale;
				maxPlaneSpeed = 2.0f * speedScale;
				bombXSpeed = 0.8f * speedScale;
				bombYSpeed = 0.8f * speedScale;
				DisplayMessage("Level 7");
				level = 7;
				break;
			case 8:
				//**8th level initializer */
				ShowInterstitialAd();
				bgImage = nightBackgroundimg;
				totPlanes = 4;
				totHelis = 3;
				minPlaneSpeed = 2.3f * speedScale;
				maxPlaneSpeed = 2.5f * speedScale;
				bombXSpeed = 1.2f * speedScale;
				bombYSpeed = 1.2f * speedScale;
				DisplayMessage("Level 8");
				level = 8;
				break;
			case 9:
				//** 9th level initializer */
				bgImage = dayBackgroundimg;
				totPlanes = 4;
				totHelis = 3;
				minPlaneSpeed = 2.5f * speedScale;
				maxPlaneSpeed = 2.8f * speedScale;
				bombXSpeed = 1.5f * speedScale;
				bombYSpeed = 1.5f * speedScale;
				DisplayMessage("Level 9");
				level = 9;
				break;
			case 10:
				// ** 10th level initializer */
				ShowInterstitialAd();
				bgImage = nightBackgroundimg;
				totPlanes = 5;
				totHelis = 3;
				minPlaneSpeed = 2.8f * speedScale;
				maxPlaneSpeed = 3.0f * speedScale;
				bombXSpeed = 1.8f * speedScale;
				bombYSpeed = 1.8f * speedScale;
				DisplayMessage("Level 10");
				level = 10;
				break;
			case 11:
				//** 11th level initializer */
				bgImage = dayBackgroundimg;
				totPlanes = 5;
				totHelis = 4;
				minPlaneSpeed = 3.0f * speedScale;
				maxPlaneSpeed = 3.3f * speedScale;
				bombXSpeed = 1.8f * speedScale;
				bombYSpeed = 1.8f * speedScale;
				DisplayMessage("Level 11");
				level = 11;
				break;
			case 12:
				//** 12th level initializer */
				ShowInterstitialAd();
				bgImage = nightBackgroundimg;
				totPlanes = 6;
				totHelis = 5;
				minPlaneSpeed = 3.3f * speedScale;
				maxPlaneSpeed = 3.7f * speedScale;
				bombXSpeed = 1.8f * speedScale;
				bombYSpeed = 1.8f * speedScale;
				DisplayMessage("Level 12");
				level = 12;
				break;
		}
		// Heli speeds are always half of the level's plane speeds.
		minHeliSpeed = minPlaneSpeed / 2.0f;
		maxHeliSpeed = maxPlaneSpeed / 2.0f;
		ResetForNextLevel();
		// Any level outside 1 to 12 matches no case and keeps the previous settings, but the lists
		// are still reset and level is still set.
		level = lvl;
		if (level > gameLevel)
			gameLevel = level;
	}
	
	 /** Checks for changing to another level along other logic. */
	public void CheckLevel()
	{
		// No promotion or ad toggle while a level message is showing.
		if (message != null)
			return;
		// Each point scored may flip the banner ad once its interval has passed.
		ToggleAd();
		// Exact score thresholds, each checked against the current level, so every promotion fires
		// once. Because score rises by one per hit, each threshold is reached exactly; for
		// example, score 15 at level 1 moves to level 2.
		switch (score)
		{
			case 15:
				//** Promote to level 2 */
				if (level == 1)
					ChangeLevel(2);
				break;
			case 25:
				//** Promote to level 3 */
				if (level == 2)
					ChangeLevel(3);
				break;
			case 40:
				//** Promote to level 4 */
				if (level == 3)
					ChangeLevel(4);
				break;
			case 55:
				//** Promote to level 5 */
				if (level == 4)
					ChangeLevel(5);
				break;
			case 70:
				//** Promote to level 6 */
				if (level == 5)
					ChangeLevel(6);
				break;
			case 90:
				//** Promote to level 7 */
				if (level == 6)
					ChangeLevel(7);
				break;
			case 110:
				//** Promote to level 8 */
				if (level == 7)
					ChangeLevel(8);
				break;
			case 130:
				//** Promote to level 9 */
				if (level == 8)
					ChangeLevel(9);
				break;
			case 150:
				//** Promote to level 10 */
				if (level == 9)
					ChangeLevel(10);
				break;
			case 170:
				//** Promote to level 11 */
				if (level == 10)
					ChangeLevel(11);
				break;
			case 190:
				//** Promote to level 12 */
				if (level == 11)
					ChangeLevel(12);
				break;
		}
	}
	
	/** Plays specified sound. */
    private void PlaySound(int snd)
    {
    	if (playSound)
    	{
    		// Example: a sound played at t=1000 pushes the gate to 1050, so requests up to 1050
    		// are dropped.
    		if (System.currentTimeMillis() > lastTimeSoundPlayed)
    		{
	    		try
	    		{
		    		lastTimeSoundPlayed = System.currentTimeMillis() + soundDelay;
		    		_soundPool.play(snd, 1.0f, 1.0f, 0, 0, 1.0f);
	    		}
	    		catch (Exception ex)
	    		{
	    			// A failing play rebuilds the whole pool; the requested sound is not retried.
	    			loadSounds(); // Resets sounds on failure.
	    		}
    		}
    	}
    }

    /** Used for dynamic positioning since 480 x 320 [landscape] is default res for game. */
    private float getScaleHeight(float size)
    {
		// Example: 65 on a 720-high screen gives 65 / 320 * 720 = 146.25.
		return size / SCALE_HEIGHT * (screenHeight);
    }
    
    /** Used for dynamic positioning since 480 x 320 [landscape] is default res for game */
    private float getScaleWidth(float size)
    {
		// Example: 100 on a 1280-wide screen gives 100 / 480 * 1280, about 266.7.
		return size / SCALE_WIDTH * (screenWidth);
    }

	public void promptToExitGame()
	{
		// Pauses the thread before the exit prompt opens on the UI thread.
		PauseGame(true);
		Context context = getContext();
		final AirDefensePanelLite lite = this;
		((Activity) context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				Dialog dialog = new CustomPrompt(context, lite, context.getString(R.string.exit_game_text));
				dialog.show();
			}
		});
	}
	
	public void ToggleSound(boolean plySnd)
	{
		playSound = plySnd;
		// The mute icon is shown while sound is on and the unmute icon while it is off; the icon
		// is the action a tap will take.
		if (playSound)
		{
			imgMute.bitmap = bmMute;
		}
		else
		{
			imgMute.bitmap = bmUnMute;
		}
	}
	
	private void IncreaseScore()
	{
		score++;
		scoreMessage.delete(0, scoreMessage.length());
		scoreMessage.append("Score: ");
		scoreMessage.append(score);
	}
	
	private void setUpImages()
	{
    	// Needs the view's laid-out size, which is why it runs on the first doDraw rather than in
    	// the constructor.
    	screenWidth = getWidth();
		screenHeight = getHeight();
    	dayBackgroundimg = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bg), screenWidth, screenHeight, true);
    	bgImage =  dayBackgroundimg;
    	nightBackgroundimg = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.nightbg), screenWidth, screenHeight, true);
        background = new Graphic(bgImage);
        
    	//** Puts reload in bottom lower right-hand corner */
        bmReload = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.reload), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        reload = new Graphic(bmReload);
        bmReloadYellow = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.reload_yellow), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        // The reload button sits 45 scaled pixels from the right edge and 40 from the bottom.
        reloadX = getWidth() - getScaleWidth(45);
        reloadY = getHeight() - getScaleHeight(40);
        reload.locationX = reloadX;
        reload.locationY = reloadY;
        staticMissilesX = reload.locationX - getScaleHeight(5);
        staticMissilesY = reload.locationY + getScaleHeight(5);

        //** Scale and place tank */
        bmTankR = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.tankr), (int)getScaleWidth(52), (int)getScaleHeight(22), true);
        bmTankL = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.tankl), (int)getScaleWidth(52), (int)getScaleHeight(22), true);
        tank = new Graphic(bmTankR);
    	tank.locationX = screenWidth / 2 - _bitmapCache.get(R.drawable.tankr).getWidth() / 2;
    	// At base size the tank top sits at 320 - 65 = 255; with its 22-pixel height, groundY
    	// becomes 255 + 22 - 5 = 272.
    	tank.locationY = getHeight() - getScaleHeight(65);
    	tankWidth = tank.bitmap.getWidth();
    	groundY = (tank.locationY + tank.height) - getScaleHeight(5);

    	scoreX = getScaleWidth(10);
    	scoreY = getHeight() - getScaleHeight(26);
    	highScoreY = getHeight() - getScaleHeight(12);
    	scoreTextHeight = getScaleHeight(14);
    	missileScaleHeight = getScaleHeight(20);
    	
        bmMissile = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.missile), (int)getScaleWidth(9), (int)getScaleHeight(20), true);
    	
    	//**Target scaling */
        bmTarget0 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target0), (int)getScaleWidth(37), (int)getScaleHeight(36), true);
        bmTarget1 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target1), (int)getScaleWidth(26), (int)getScaleHeight(26), true);
        bmTarget2 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target2), (int)getScaleWidth(26), (int)getScaleHeight(26), true);

    	//**Bomb scaling */
        bmBombL = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bombl), (int)getScaleWidth(18), (int)getScaleHeight(10), true);
        bmBombR = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bombr), (int)getScaleWidth(18), (int)getScaleHeight(10), true);
        bmBombV = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bombv), (int)getScaleWidth(10), (int)getScaleHeight(18), true);

    	//**Vehicle scaling */
        bmPlaneL = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.planel), (int)getScaleWidth(44), (int)getScaleHeight(13), true);
        bmPlaneR = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.planer), (int)getScaleWidth(44), (int)getScaleHeight(13), true);
        bmHeli = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.heli), (int)getScaleWidth(34), (int)getScaleHeight(28), true);
        
        //**Explosion scaling */
        bmExp0 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exp0), (int)getScaleWidth(30), (int)getScaleHeight(28), true);
        bmExp1 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exp1), (int)getScaleWidth(45), (int)getScaleHeight(42), true);
        bmExp2 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exp2), (int)getScaleWidth(60), (int)getScaleHeight(56), true);

        //**exit control */
        bmExit = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exit), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        imgExit = new Graphic(bmExit); //Used for touch detection
        // Exit, pause and mute sit in a row 40 scaled pixels apart; on a 480-wide screen their x
        // values are 360, 400 and 440.
        exitX = getWidth() - getScaleWidth(120);
        exitY = getScaleHeight(10);
        imgExit.locationX = exitX;
        imgExit.locationY = exitY;

        //**pause control */
        bmPause = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.pause), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        bmResume = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.resume), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        imgPause = new Graphic(bmPause); //Used for touch detection
        pauseX = exitX + getScaleWidth(40);
        pauseY = exitY;
        imgPause.locationX = pauseX;
        imgPause.locationY = pauseY;

        //**mute control */
        bmMute = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.mute), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        bmUnMute = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.unmute), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        imgMute = new Graphic(bmMute); //Used for touch detection
        muteX = pauseX + getScaleWidth(40);
        muteY = pauseY;
        imgMute.locationX = muteX;
        imgMute.locationY = muteY;
        
        scorePaint.setTextSize(scoreTextHeight);
        scorePaint.setColor(Color.WHITE);
        scorePaint.setAntiAlias(true);

        // Plane and heli altitudes share the same band, from 65 to 100 scaled pixels.
        maxPlaneY = getScaleHeight(100);
        minPlaneY = getScaleHeight(65);
        maxHeliY = maxPlaneY;
        minHeliY = minPlaneY;
        offScreenX = getScaleWidth(10);
        
        // Set last, so UpdatePhysics stays idle until every value above is in place.
        gameInitialized = true;
	}

    /**
     * Pauses the game, or prompts to resume it if it is already paused
     */
	public void PromptToResumeGame() 
	{
		if (gameInitialized)
		{
			// A second call while already paused shows the resume prompt; the first call only sets
			// the pause flags and icon and does not pause the thread itself.
			if (pauseGameThread)
			{
				Context context = getContext();
				final AirDefensePanelLite lite = this;
				((Activity) context).runOnUiThread(new Runnable()
				{
					public void run()
					{
						Dialog dialog = new CustomPrompt(context, lite, context.getString(R.string.resume_game_text));
						dialog.show();
					}
				});
			}
			else
			{
	        	imgPause.bitmap = bmResume;
		    	pausePhysics = true;
				pauseGameThread = true;
			}
		}
	}

	public void ResumeGame() 
	{
	   	// Clears both pause flags and restores the pause icon.
	   	pausePhysics = false;
		pauseGameThread = false;
		imgPause.bitmap = bmPause;
	}
	
	public void ShowInterstitialAd() 
	{
		Context context = getContext();
		((Activity) context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Any visible banner is hidden before Game is asked to show the interstitial; both
				// steps run on the UI thread.
				if (adVisible)
				{
					gameView.hideAd();
					adVisible = false;
				}
				gameView.ShowGoogleInterstitialAd();
			}
		});
	}

	/** Toggles showing the AdView. */
	private void ToggleAd()
	{
		// Does nothing until nextAdTime passes. After that, the AsyncTask's background work only
		// posts a Runnable that flips the banner on the UI thread.
		if (System.currentTimeMillis() > nextAdTime)
		{
			final Context context = getContext(); 
		    new AsyncTask<Void, Void, Void>() 
		    {
		        protected Void doInBackground(Void... params) 
		        {
		            try 
		            {
			   			((Activity) context).runOnUiThread(new Runnable()
						{
							public void run()
							{
					            if (adVisible)
					            {
					            	gameView.hideAd();
					            	adVisible = false;
					            }
					            else
					            {
					            	gameView.showAd();
					            	adVisible = true;
					            }
							}
						});
		            } 
		    		catch (Exception ex)
					{
	                	Log.e("AirDefenseLite", "Error! The following error occurred in the AirDefensePanelLite.ToggleAd() method: " + ex.toString());
					}
		            return null;
		        }
		    }.execute();
		    // Reads adVisible as it is at this moment; the posted Runnable flips it later on the
		    // UI thread.
		    if (adVisible)
		    	nextAdTime = System.currentTimeMillis() + adHideInterval;
		    else
		    	nextAdTime = System.currentTimeMillis() + adShowInterval;
		}
	}
}
