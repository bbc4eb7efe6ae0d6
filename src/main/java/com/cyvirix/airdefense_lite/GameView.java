package com.cyvirix.airdefense_lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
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

/**
 * Surface view that runs the game loop on its own thread. It moves planes, helicopters, bombs and
 * missiles, checks hits, draws each frame and handles touches. Dialogs and ads are posted to the
 * UI thread.
 */
public class GameView extends SurfaceView implements Runnable {

    //Scale constants are needed when determining object's location and sizes
    //They keep objects proportionate on different screen dimensions
    private static float  SCALE_WIDTH =480.0f;
    private static float   SCALE_HEIGHT =320.0f;
    /**
     * Milliseconds, compared against System.currentTimeMillis().
     */
    static int adShowInterval = 30 * 1000;  //Amount of time before hiding an ad
    static int adHideInterval = 10 * 1000;  //Amount of time before showing an ad
    private volatile boolean playing=true;  //Thread play status
    Thread gameThread=null;  //Thread object

    private int screenWidth=0;  //The width of the animation area
    private int screenHeight=0;  //The height of the animation area

    private long nextAdTime = System.currentTimeMillis() + adHideInterval;  //Time to hide or show an ad on the screen
    private boolean adVisible = true;   //The status of the ad displayed on the game screen

    private boolean gameInitialized = false;  //Status of game initialized or not
    private boolean pauseGameThread = false;  //The status to Pause or RESUME the game thread
    private boolean pausePhysics = false;  //Status of Pause -- Physics, message prompt, upsell, exit game, enter hs prompt, and level up messages pause the animation

    private long lastTimeSoundPlayed =System.currentTimeMillis(); //Last time sound effect was played
    /**
     * Milliseconds between sound starts; see PlaySound().
     */
    private int soundDelay = 50;  //Delay to keep sounds from over lapping
    /**
     * Milliseconds per explosion stage; see CreateExplosion().
     */
    private long explosionDisplayTime= 50;  //The delay time of each explosion bitmap

    //Plane objects
    private ArrayList<Graphic> planes;
    private int totPlanes=1;
    /**
     * Pixels per frame added on each right-edge wrap.
     */
    final float planeIncrementSpeed=.2f;  //The amount to increase each planes speed per level
    private float maxPlaneSpeed;  //The max speed a plane can move during a level
    private float minPlaneSpeed;  //The minimum allowbale speed a plane can move during a level
    private float maxPlaneY;   //The height ceiling for a plane
    private float minPlaneY; //The height floor for a plane


    //Helicopter objects
    private ArrayList<Graphic> helis;
    private int totHelis=1;
    final float heliIncrementSpeed=.2f; //The amount to increase eachs helix speed per level
    private float maxHeliSpeed;  //The max speed a heli can move during a level
    private float minHeliSpeed;  //The minimum allowbale speed a heli can move during a level
    private float maxHeliY;  //The height ceiling for a heli
    private float minHeliY;  //The height floor for a heli

    private float offScreenX;  //The amount of padding that is added to a Graphic's X position when offscreen is reached

    //Bombs
    private ArrayList<Graphic> bombs;
    private ArrayList<Graphic> heliBombs;
    private float bombYSpeed;     //The Y speed of the bombs dropped by planes
    private float bombXSpeed;  //The X speed of the bombs dropped by planes

    private int  totPlaneBombsDroped; //Counter to keep the total bombs dropped by a plane
    private int totHeliBombsDroped; //Counter to keep the total bombs dropped by a helicopter

    private float groundY;  //The Y location of the ground

    private boolean gameOver = false;  //Satius of game over or not
    private Graphic tank; //This object represents the tank used for the the player's defense
    private ArrayList<Graphic> targets; //The buildings stay on the ground and should be protected by he defense

    float locX; //Temp local variable used to store Graphic's X location
    float speedX; //Temp local variable used to store Graphic's X speed
    float speedY; //Temp local variable used to store Graphic's Y speed
    int planeSizeLen; //Temp local variable used to store number of planes
    int heliBombSizeLen; //Temp local variable used to store number of heli bombs
    int bombSizeLen; //Temp local variable used to store number of bombs dropped by planes
    long timeThisFrame; //USed to calculate the FPS of this game
    private float tankLastX; //Defines the last known x position of the tank during game play
    private int level;  //Keeps track of current level.  Levels increment by singles
    public int gameLevel;  //Keeps track of the player's highest level
    public int score=0;  //Keep track of player's score
    public int highscore; //Keeps track of player's highscore
    public String message; //Message to display to player -- appealing to show message to indicate a need to stop physics

    private int tankWidth; //The width of the tank
    private Paint scorePaint;

    private GameActivity gameActivity;  //The activity this view belongs to

    //High score
    public int lowestHighScore =0; //Stores the lowest high score

    //Bitmaps
    private Bitmap dayBackgroundimg; //The backgruound image for day
    private Bitmap nightBackgroundimg; //The backgruound image for night
    private Bitmap bgImage;//current background image
    private Graphic background; //Background graphic

    private Graphic reload; //The image that represents a reload button
    private Bitmap bmReload; //Reload bitmap
    private Bitmap bmReloadYellow;  //Yellow reload bitmap

    private Bitmap bmTankR;  //Bitmap of the tank right direction
    private Bitmap bmTankL; //Bitmap of the tank pointed left
    private Bitmap bmMissile; // MIssile bitmap

    private Bitmap bmTarget0; //Pink target
    private Bitmap bmTarget1; //Green target
    private Bitmap bmTarget2; //Yellow target

    private Bitmap bmBombL; //Bomb bitmap traveling left
    private Bitmap bmBombR; //Boim bitmap traveling right
    private Bitmap bmBombV;//Heli bomb

    private Bitmap bmPlaneL;//Plane bitmap traveling left
    private Bitmap bmPlaneR;//Plane bitmap traveling right
    private Bitmap bmHeli;  //Heli bitmap

    private Bitmap bmExp0; //Exppplosion stage 1 bitmap
    private Bitmap bmExp1; //Exppplosion stage 2 bitmap
    private Bitmap bmExp2; //Exppplosion stage 3 bitmap

    private Graphic imgExit; //Exit graphic
    private Bitmap bmExit;  //Image of exit button

    private Graphic imgMute; //Mute graphic
    private Bitmap bmMute; //Mute image
    private Bitmap bmUnMute; //Mute off image

    private Graphic imgPause; //Pause graphic
    private Bitmap bmPause; //Image of pause button
    private Bitmap bmResume; //Image of resume button

    private float reloadX; //Reload X pos
    private float reloadY; //Reload Y pos
    float staticMissilesX; //Missile x pos
    float staticMissilesY;   //Missile y pos
    private float scoreX;
    private float scoreTextHeight;
    private float scoreY;
    private float highScoreY;

    private float muteX;
    private float muteY;

    private float exitX; //Exit x
    private float exitY; //Exit y

    private float pauseX;  //Pause x
    private float pauseY;  //Pause y

    float missileScaleHeight;  //Height of the missile bitmap

    private ArrayList<Graphic> missiles;  //Missile animation object
    private ArrayList<Graphic> staticMissiles; //This is shots not launched
    private SparseArray<Bitmap> _bitmapCache; //Cache to hold and release all bitmaps used by game
    private int fire_missile =0; //Missile fired sound
    private int reloadSnd=0;  //Sound played when re-load isn't completed
    private int bomb_hit=0;  //Sound played when a bomb is dropped
    private int bomb_hit_target=0;  //Sound played when a target is ,isseed
    public boolean playSound=true; //Used to toggle game audio

    Random random; //Used to generate random numbers throughout the game

    private SoundPool _soundPool; //Resource used tp h'ndle all game sounds

    private SurfaceHolder ourHolder;
    private Canvas canvas;
    private final int intReloadXPadding=5; //The amount to add to Reload XPos to determine if the reload button was clicked
    private final int intReloadYPadding=30; //The amount to add to Reload YPos to determine if the reload button was clicked
    private final int intTankXandYPadding = 65; //The amount to add to Tank Xs and Ys Pos to determine if the tank was clicked
    /**
     * Milliseconds; see onTouchEvent().
     */
    private final int DOUBLE_TAP_TIME_DELAY = 600; //The miliseconds that passed between taps to determine if the user was trying to double tap the the screen
    private final float TANK_OFF_SCREEN_X = -150; //The offscreen X position of the tank after the tank has been bombed
    private long lastTouchTime = -1; //Timem the last time the player touched the screen -- was this a double tap

    private StringBuilder scoreMessage; //Building messaging dynamically for player's the score displayed in the status bar
    private StringBuilder highScoreMessage; //Building messaging dynamically for player's the score displayed in the status bar

    //Constructor
    public GameView(Context context, int level, GameActivity gameActivity, int screenWidth, int screenHeight) {
        super(context);
        missiles = new ArrayList<Graphic>();  //New array list
        staticMissiles = new ArrayList<Graphic>();  //New array list
        planes = new ArrayList<Graphic>();  //New array list
        helis = new ArrayList<Graphic>(); //New array list
        targets = new ArrayList<Graphic>();  //New array list
        explosions = new ArrayList<Graphic>();  //New array list
        bombs = new ArrayList<Graphic>(); //New array list
        heliBombs = new ArrayList<Graphic>();  //New array list
        _bitmapCache = new SparseArray<Bitmap>();  //New bitmap cache
        random=new Random(); //NEw random object
        scorePaint = new Paint(); //New Paint
        scoreMessage= new StringBuilder(); //New score messaging
        highScoreMessage= new StringBuilder(); //New high score messaging
        ourHolder = getHolder();  //Get SUrface Holder from View

        ourHolder.setFormat(PixelFormat.RGBA_8888);  //Set pixel format

        this.screenWidth=screenWidth;  //Set local width
        this.screenHeight=screenHeight;  //Set local height

        fillBitmapCache(false); //Load all bitmaps used in the game

        requestFocus(); //Set view as in focus
        setFocusableInTouchMode(true); //Touch mode focused
        loadSounds(); //Load all sounds
        setFocusable(true);  //Focus on the view
        this.level=level;
        this.gameActivity=gameActivity;
    }

    //START MTHOD - GameView.onTouchEvent()
    //Process motion event sent by the system -- user screen touches
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // run() and draw() lock the same holder object, so a touch cannot change the lists while a
        // frame moves, checks or draws them.
        synchronized (getHolder()) {  //get Surfaceholder

            //This try catch is needed so that clicks when the Activity is shutting down don't crash the app!
            try{

                // Touches are ignored while a message is up, and before the first frame has run
                // setUpImages(), which is while background is still null.
                if(message!=null || background==null)return true;

                int action = e.getAction();
                float eventX = e.getX();
                float eventY = e.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // While paused, the reload and double-tap handling is skipped and only the
                        // exit, mute and pause buttons below respond.
                        if(!pausePhysics){
                            if(PlayerTouchedGraphic(reload, eventX, eventY,intReloadXPadding, intReloadYPadding)){ //Verify the player is at least within 5 pixels of the reload
                                reload.bitmap = bmReloadYellow; //The reload graphic's image will be changed for a moment
                                Reload();  //Reload was clicked
                                return true;
                            }else{

                                long currentTime = System.currentTimeMillis();

                                //A double tap fires a missile
                                if (currentTime - DOUBLE_TAP_TIME_DELAY < lastTouchTime) { //Was the last tap recent enough?

                                    //Player touched the exit and pause graphic to fast but did not meant for a blast to be launched out of the tank
                                    if(PlayerTouchedGraphic(imgExit, eventX, eventY,0,0) || PlayerTouchedGraphic(imgPause, eventX, eventY,0,0)){
                                        lastTouchTime = -1;
                                        return true;
                                    }

                                    // A shot needs two things: fewer than MAX_MISSILES already in
                                    // flight, and at least one unfired missile left in the rack.
                                    // Otherwise the reload sound plays and the reload button turns
                                    // yellow as a hint.
                                    if(missiles.size()<MAX_MISSILES && staticMissiles.size()>0){
                                        PlaySound(fire_missile); //Fire missile sound
                                        Graphic m = new Graphic(bmMissile); //New missiles is created
                                        m.setTouchedX(tank.getX()+ (tankWidth/2)); //Missile graphic is set
                                        m.setTouchedY(tank.getY()- getScaleHeight(5));  //Missile graphic is set
                                        m.speedY=-5;
                                        missiles.add(m); //Missile added to array list

                                        // The first rack missile is taken. Reload() adds that one
                                        // at the largest offset from staticMissilesX, so it is the
                                        // leftmost one.
                                        staticMissiles.remove(0);
                                    }else{
                                        PlaySound(reloadSnd);
                                        reload.bitmap = bmReloadYellow;
                                    }
                                    lastTouchTime = -1;
                                    return true;
                                }else{
                                    // A single tap records its time and falls through to the
                                    // button checks. A tap on the tank itself stops here, so
                                    // starting a drag never presses a button.
                                    lastTouchTime = currentTime;
                                    if(PlayerTouchedGraphic(tank, eventX, eventY,0,0)){
                                        return true;  //Exit
                                    }
                                }
                            }
                        }


                        //Player clicked on the exit button
                        if(PlayerTouchedGraphic(imgExit, eventX, eventY,0,0)){
                            promptToExitGame();
                            return true;
                        }

                        if(PlayerTouchedGraphic(imgMute, eventX, eventY,0,0)){
                            ToggleSound(!playSound); //Enable the sound if disabled / Disable the sound if enabled
                            return true;
                        }

                        if(PlayerTouchedGraphic(imgPause, eventX, eventY,0,0)){
                            // The button's current bitmap serves as the pause state: bmPause
                            // showing means the game is running.
                            if(imgPause.bitmap==bmPause){
                                imgPause.bitmap=bmResume;
                                pausePhysics = true;
                            }
                            else{
                                imgPause.bitmap=bmPause;
                                pausePhysics = false;
                            }
                            return true;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if(!pausePhysics){
                            reload.bitmap = bmReload; //Change button back to the normal image
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging uses a 65 px margin around the tank so a finger slightly off
                        // the sprite still moves it. The sprite faces the way the finger last
                        // moved and keeps its facing when x is unchanged.
                        if(!pausePhysics && PlayerTouchedGraphic(tank, eventX, eventY, intTankXandYPadding, intTankXandYPadding)){  //User is allowed to move the tank if the tank was clicked
                            tank.setTouchedX((int) e.getX());  //Move the tank
                            if(eventX<tankLastX){  //Adjust the tank's image to the right position while the tank's facing direction is being changed
                                tank.bitmap=bmTankL;
                            }else if(eventX>tankLastX){
                                tank.bitmap=bmTankR;
                            }
                            tankLastX = eventX;
                        }


                        return true;
                }

                return true;

            }catch (Exception ee){
                return true;
            }
        }
    }//END MTHOD - GameView.onTouchEvent()


    private static int MAX_MISSILES=7;
    private static int MAX_TARGETS=7;

    /**
     * Game loop: updates the physics, checks for collisions and draws the frame.
     */
    @Override
    public void run() {

        // Runs until pause() clears playing. Each pass is one frame of physics, collisions and
        // drawing.
        while (playing){
            startFrameTime = System.currentTimeMillis();

            synchronized (ourHolder){  //Touches change the same lists
                UpdatePhysics();
                CheckForWinners();
            }
            draw();

            // Calculate the fps this frame
            // We can then use the result to
            // time animations and more.
            timeThisFrame = System.currentTimeMillis() - startFrameTime;
            // This skips frames under 1 ms so the division never sees zero. A 16 ms frame gives
            // 1000/16 = 62.
            if (timeThisFrame >= 1) {
                fps = 1000 / timeThisFrame;
            }

        }
    }



    long startFrameTime;
    long fps;
    // Pause our updatePhysics stuff

    public void pause() {
        // The thread is kept alive while paused or while an interstitial ad shows. pause() then
        // returns without stopping it, and resume() only unpauses.
        if((pausePhysics || gameActivity.interAdIsVisible))return;

        playing = false;

        try {
            // Waits for the loop to leave run() before returning, so no frame is drawn after
            // pause().
            gameThread.join();
        } catch (InterruptedException e) {
            Log.d("AirDefenseLite", e + "");
        }
    }
    // Start the game thread
    public void resume() {

        if(pausePhysics)return;
        // The thread was never stopped in this case, so starting a second one is avoided.
        if(gameActivity.interAdIsVisible){
            resumeGame();
            return;
        }

        try{
            playing = true;
            gameThread = new Thread(this);
            gameThread.start();
        }catch (Exception e){
        }


    }

    //Separate method for easier threading.  The Thread will run continuously withouth having pause and start the game as the Interstitial ad play
    public void resumeGame(){
        pausePhysics = false;
        imgPause.bitmap=bmPause;
    }


    public void  UpdatePhysics() {

        // While there is no tank, or a message or pause is up, only the flight band and off-screen
        // margin are computed and nothing moves. These are the only places the band and margin are
        // set, so they are in place before anything spawns. On a 480x320 screen the band is 65 to
        // 100 and the margin is 10; on 960x640 it is 130 to 200 and 20.
        if(tank==null || message!=null || pausePhysics){
            maxPlaneY = getScaleHeight(100);
            minPlaneY = getScaleHeight(65);

            maxHeliY = maxPlaneY;
            minHeliY = minPlaneY;

            offScreenX = getScaleWidth(10); //It takes an image time to show

            return;
        }


        //Move the missile y position.  Missiles have a constant Y Speed.
        for(int i=0;i<missiles.size();i++){
            // Missiles move up with a negative speedY. One is dropped once its top is at or above
            // -missileScaleHeight, which means it has fully left the screen.
            if(missiles.get(i).getY()> -missileScaleHeight ){  //-20.  The 20 represents the height of the bitmap.  The bitmap will completely leave the screen before it is destroyed
                missiles.get(i).setY(missiles.get(i).getY()+missiles.get(i).speedY); //Move the missile Y position
            }else{
                missiles.remove(i);  //The missile is outside y bound and needs to be destroyed
            }
        }

        //Move the planes
        for(int i=0;i<planes.size();i++){
            locX=planes.get(i).getX();  //Get the x location of the plane

            speedX =  planes.get(i).speedX; //Get the x speed of the plane
            speedY =  planes.get(i).speedY; //Get the y speed of the plane

            // A plane that left past the left edge re-enters from past the right edge.
            if((locX)<-offScreenX ){

                // The new y is minPlaneY plus up to maxPlaneY. On a 320-high screen that is 65 to
                // 165.
                planes.get(i).setY(minPlaneY+(float) Math.random()*maxPlaneY);  //Change the y location of the plane relative to the min and max plane y positions
                planes.get(i).setX(screenWidth+offScreenX); //Set the x location for the plane as if it came from the RIGHT

                if(speedX-planeIncrementSpeed > -maxPlaneSpeed){
                    planes.get(i).speedX= speedX-planeIncrementSpeed;
                }else{
                    planes.get(i).speedX= -maxPlaneSpeed;
                }

                // Wrapping frees one bomb slot, but only when the count has reached totPlanes.
                totPlaneBombsDroped=(totPlaneBombsDroped>=totPlanes)?totPlaneBombsDroped-1:totPlaneBombsDroped;  //Bombs dropped is reduced by 1
            }else if((locX)>screenWidth+offScreenX){

                planes.get(i).setY(minPlaneY+(float) Math.random()*maxPlaneY);   //Change the y location of the plane relative to the min and max plane y positions

                planes.get(i).setX(-offScreenX); //Off screen so it can re-appear as if if came back into the screen

                if(speedX+planeIncrementSpeed<maxPlaneSpeed){
                    planes.get(i).speedX= speedX+planeIncrementSpeed;  //Increase the speed of the plane
                }else{
                    planes.get(i).speedX= maxPlaneSpeed;
                }

                totPlaneBombsDroped=(totPlaneBombsDroped>=totPlanes)?totPlaneBombsDroped-1:totPlaneBombsDroped; //Bombs dropped is reduced by 1
            }else{
                planes.get(i).setX( (locX)+(speedX));  //The plane is moving within the set view so retain the right direction
                // This is called once for every on-screen plane each frame. DropPlaneBombs() picks
                // its own random plane, so the plane moved here is not always the one that drops.
                DropPlaneBombs();
            }
        }


        //Move the helicopters
        for(int i=0;i<helis.size();i++){
            locX=helis.get(i).getX();  //Get the x location of the heli
            speedX =  helis.get(i).speedX; //Get the x speed of the heli
            speedY =  helis.get(i).speedY; //Get the y speed of the heli
            if((locX)<-offScreenX ){
                helis.get(i).setY(minHeliY+(float) Math.random()*(maxHeliY-minHeliY));  //Change the y location of the heli relative to the min and max heli y positions
                helis.get(i).setX(screenWidth+offScreenX);

                if(speedX-heliIncrementSpeed > -maxHeliSpeed){
                    helis.get(i).speedX= speedX-heliIncrementSpeed;
                }else{
                    helis.get(i).speedX= -maxHeliSpeed;
                }

                totHeliBombsDroped=(totHeliBombsDroped>=totHelis)?totHeliBombsDroped-1:totHeliBombsDroped;  //Heli bombs dropped is reduced by 1
            }else if((locX)>screenWidth+offScreenX){
                helis.get(i).setY(minHeliY+(float) Math.random()*(maxHeliY-minHeliY));  //Change the y location of the heli relative to the min and max heli y positions
                helis.get(i).setX(-offScreenX);//Off screen so it can re-appear as if if came back into the screen

                if(speedX+heliIncrementSpeed<maxHeliSpeed){
                    helis.get(i).speedX= speedX+heliIncrementSpeed;   //Increase the speed of the heli going in the right direction
                }else{
                    helis.get(i).speedX= maxHeliSpeed;
                }

                totHeliBombsDroped=(totHeliBombsDroped>=totHelis)?totHeliBombsDroped-1:totHeliBombsDroped;  //Heli bombs dropped is reduced by 1
            }else{

                //Change direction randomly
                if(Math.abs(new Random().nextInt()%400)==0){
                    helis.get(i).speedX= -speedX;
                    DropHeliBombs(); //Drop a bomb on a direction change
                }
                if(Math.abs(new Random().nextInt()%400)==0){
                    helis.get(i).speedY= -speedY;
                    DropHeliBombs(); //Drop a bomb on a direction change
                }

                helis.get(i).setX((helis.get(i).getX())+(helis.get(i).speedX));  //The heli is moving within the set view so retain the right direction
                helis.get(i).setY((helis.get(i).getY())+(helis.get(i).speedY));
                // The helicopter bounces vertically between minHeliY and maxHeliY.
                if( helis.get(i).getY()< minHeliY ||  helis.get(i).getY()> maxHeliY)helis.get(i).speedY= -helis.get(i).speedY;

            }
        }


        //Move the bombs dropped by the planes
        for(int i=0;i<bombs.size();i++){
            bombs.get(i).setX((bombs.get(i).getX())+(bombs.get(i).speedX));
            bombs.get(i).setY( (bombs.get(i).getY())+( bombs.get(i).speedY));
        }

        //Move the bombs dropped by the helicopters
        for(int i=0;i<heliBombs.size();i++){
            // Helicopter bombs fall straight down. Only plane bombs also move in x.
            heliBombs.get(i).setY( (heliBombs.get(i).getY())+( heliBombs.get(i).speedY));
        }
    }   //END MTHOD - GameView.updatePhysics()


    private void DropPlaneBombs(){
        //Drop a bombs every so often so longs the totPlaneBombsDroped has not exceeded the total planes on the map
        if(totPlaneBombsDroped < totPlanes){
            bombSizeLen=bombs.size(); //bombs
            planeSizeLen=planes.size();

            if(planeSizeLen>0){

                if(bombSizeLen < totPlanes){

                    //GET A RANDOM PLANE
                    int i=0;  //Will store the key for the random array element
                    int min=0; //Store minimum value will be zero because it is the first element
                    int max=planeSizeLen; //Store max value (exclusive)

                    random = new Random();

                    // planeSizeLen > 0 here, so the bound is positive and i is in [0,
                    // planeSizeLen).
                    i = random.nextInt(max - min) + min; //Random plane index
                    if(i>planeSizeLen){//This condition should never occure so it's not actually needed
                        return;
                    }

                    Graphic b;
                    // The bomb travels in the same x direction as its plane and uses the matching
                    // bitmap.
                    if(planes.get(i).speedX>0){
                        b = new Graphic(bmBombR); //Get the bitmap for the bomb
                        b.speedX=bombXSpeed;
                    }else{
                        b = new Graphic(bmBombL); //Get the bitmap for the bomb
                        b.speedX=-bombXSpeed;
                    }

                    b.setX(planes.get(i).getX()); //Bomb X location will always match the plane X location
                    b.setY(planes.get(i).getY()+planes.get(i).height);//Bottome of the plane

                    b.speedY=bombYSpeed;

                    if(bombSizeLen>0){
                        // A new bomb is added only if it starts more than offScreenX higher on
                        // screen than the last bomb in the list, so bombs do not stack.
                        if(b.getY() < bombs.get(bombs.size()-1).getY()-offScreenX){  //Only shoot a bomb if the previous is far enough in front
                            bombs.add(b);  //Add bomb to array
                        }
                    }else{
                        bombs.add(b);  //Add bomb to array
                    }

                    // The count rises even when the spacing test above rejected the bomb.
                    totPlaneBombsDroped=totPlaneBombsDroped+1;  //Plane bombs dropped is increased by 1
                }
            }
        }
    }//END MTHOD - GameView.dropPlaneBombs()


    private void DropHeliBombs(){
        //Drop a bombs every so often so longs the totHeliBombsDroped has not exceeded the total helis on the map
        if(totHeliBombsDroped < totHelis){

            heliBombSizeLen=heliBombs.size(); //bombs

            if(helis.size()>0){

                //GET A RANDOM HELI
                int i=0;  //Will store the key for the random array element
                int min=0; //Store minimum value will be zero because it is the first element
                int max=helis.size(); //Store max value (exclusive)
                random = new Random();

                i = random.nextInt(max - min) + min; //Random heli index
                if(i>helis.size()){//This condition should never occure so it's not actually needed
                    return;
                }

                Graphic b = new Graphic(bmBombV); //Get the bitmap for the bomb

                b.setX(helis.get(i).getX()); //Bomb X location will always match the heli X location
                b.setY(helis.get(i).getY()+helis.get(i).height);   //Bottome of the helicopter

                // Helicopter bombs fall 1.25 times as fast as plane bombs.
                b.speedY=bombYSpeed*1.25f;

                if(heliBombSizeLen>0){
                    if(b.getY() < heliBombs.get(heliBombs.size()-1).getY()-offScreenX){  //Only shoot a bomb if the previous is far enough in front
                        heliBombs.add(b);  //Add bomb to array
                    }
                }else{
                    heliBombs.add(b);  //Add bomb to array
                }

                totHeliBombsDroped=totHeliBombsDroped+1;  //Heli bombs dropped is increased by 1
            }
        }
    }//END MTHOD - GameView.dropHeliBombs()


    public void CheckForWinners() {

        if(background==null || pausePhysics)return;

        if(gameOver){
            // The end of the game waits until every explosion stage has been drawn and removed.
            if( explosions.size()>0) return; //Don't close out game condition until all bitmaps are shown

            PauseGame(true); //Don't allow the ad to be hidden until the player is ready

            //Check to see if the player has a new high score
            if( (score>lowestHighScore) && lowestHighScore!=0){

                final Context context = getContext();

                final GameView panel =this;

                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        new EnterHighScore(context, panel).show();
                    }
                });

            }else{
                PromptForNewGame(true);  //New game prompt can be shown after an ad -- Ad shouldn't be shown at game over if there is a high score to be entered
            }

            return;
        }

        //Plane vs Missle Collision
        for(int i=0;i<missiles.size();i++){
            for(int k=0;k<planes.size();k++){
                // Each hit removes both objects, adds one point and checks for a level change.
                // Ground bombs and hits on targets or the tank never score.
                if(Collide(missiles.get(i), planes.get(k))){

                    PlaySound(bomb_hit); //Missile/Plane hit sound

                    CreateExplosion(planes.get(k),true);
                    missiles.remove(i); //Remove the missile from game
                    planes.remove(k); //Remove the plane from game
                    IncreaseScore();
                    CheckLevel();
                    break; //This missile is gone
                }
            }
        }


        //Heli vs Missle Collision
        for(int i=0;i<missiles.size();i++){
            for(int k=0;k<helis.size();k++){
                if(Collide(missiles.get(i), helis.get(k))){

                    PlaySound(bomb_hit); //Missile/heli hit sound

                    CreateExplosion(helis.get(k),true);
                    missiles.remove(i); //Remove the missile from game
                    helis.remove(k); //Remove the heli from game
                    IncreaseScore();
                    CheckLevel();
                    break; //This missile is gone
                }
            }
        }

        //Bomb vs Missle Collision
        for(int i=0;i<missiles.size();i++){
            for(int k=0;k<bombs.size();k++){
                if(Collide(missiles.get(i), bombs.get(k))){

                    PlaySound(bomb_hit); //Missile/bomb hit sound

                    CreateExplosion(bombs.get(k),false);
                    missiles.remove(i); //Remove the missile from game
                    bombs.remove(k); //Remove the bomb from game
                    IncreaseScore();
                    CheckLevel();
                    break; //This missile is gone
                }
            }
        }

        //Heli Bomb vs Missle Collision
        for(int i=0;i<missiles.size();i++){
            for(int k=0;k<heliBombs.size();k++){
                if(Collide(missiles.get(i), heliBombs.get(k))){

                    PlaySound(bomb_hit); //Missile/heli bomb hit sound

                    CreateExplosion(heliBombs.get(k),false);
                    missiles.remove(i); //Remove the missile from game
                    heliBombs.remove(k); //Remove the heli bomb from game
                    IncreaseScore();
                    CheckLevel();
                    break; //This missile is gone
                }
            }
        }

        //Bomb vs target Collision
        for(int k=0;k<targets.size();k++){
            for(int i=0;i<bombs.size();i++){
                if(Collide(bombs.get(i), targets.get(k))){

                    PlaySound(bomb_hit_target); //Bomb hit target sound

                    CreateExplosion(targets.get(k),true);
                    bombs.remove(i); //Remove the bomb from game
                    targets.remove(k); //Remove the target from game
                    // Losing the last target ends the game at once.
                    if(targets.size()==0){
                        tank.setX(TANK_OFF_SCREEN_X);
                        gameOver=true;
                        return;
                    }
                    break; //This target is gone
                }
            }
        }


        //Bomb reaches ground
        for(int i=0;i<bombs.size();i++){
            // A bomb whose bottom passes groundY makes a single 50 ms small explosion.
            if( bombs.get(i).getY()+ bombs.get(i).height> groundY){
                PlaySound(bomb_hit);
                Graphic e = new Graphic(bmExp0);
                e.setX(bombs.get(i).getX());
                e.setY(bombs.get(i).getY());
                e.displayTime=System.currentTimeMillis()+(explosionDisplayTime*1);
                explosions.add(e); //Add explosion to array

                bombs.remove(i); //Remove the bomb from game
            }else if(Collide(bombs.get(i), tank)){ //Check if the bombs collide with the tank
                PlaySound(bomb_hit);

                CreateExplosion(tank,true);

                bombs.remove(i); //Remove the bomb from game
                // -150 moves the tank out of view so it cannot be drawn or hit again.
                tank.setX(TANK_OFF_SCREEN_X); //Bring tank offscreen
                gameOver=true;
                return;
            }
        }

        //Heli Bomb vs target Collision
        for(int k=0;k<targets.size();k++){
            for(int i=0;i<heliBombs.size();i++){
                if(Collide(heliBombs.get(i), targets.get(k))){

                    PlaySound(bomb_hit_target); //Heli bomb hit target sound

                    CreateExplosion(targets.get(k),true);

                    heliBombs.remove(i); //Remove the heli bomb from game
                    targets.remove(k); //Remove the target from game

                    if(targets.size()==0){
                        tank.setX(TANK_OFF_SCREEN_X);
                        gameOver=true;
                        return;
                    }

                    break; //This target is gone
                }
            }
        }
        //Heli Bomb reaches ground
        for(int i=0;i<heliBombs.size();i++){
            if( heliBombs.get(i).getY()+ heliBombs.get(i).height> groundY){

                PlaySound(bomb_hit);

                Graphic e = new Graphic(bmExp0);
                e.setX(heliBombs.get(i).getX());
                e.setY(heliBombs.get(i).getY());
                e.displayTime=System.currentTimeMillis()+(explosionDisplayTime*1);
                explosions.add(e); //Add explosion to array

                heliBombs.remove(i); //Remove the heli bomb from game

            }else if(Collide(heliBombs.get(i), tank)){ //Check if the bombs collide with the tank

                PlaySound(bomb_hit);

                CreateExplosion(tank,true);

                heliBombs.remove(i); //Remove the heli bomb from game
                tank.setX(TANK_OFF_SCREEN_X); //Bring tank offscreen
                gameOver = true;
            }
        }
    }//END MTHOD - GameView.checkForWinners()



    private void CreateExplosion(Graphic obj, boolean bigBlast){
        float x = obj.getX();
        float y = obj.getY();

        Graphic e;

        if(bigBlast){
            e = new Graphic(bmExp0);
            e.setX(x);
            e.setY(y);
            // Every deadline is counted from the same creation moment, and draw() shows only the
            // last stage in the list. It removes that stage once its deadline passes, so stages
            // play back in reverse order of adding. For a big blast with a 50 ms step, exp0 runs
            // to 50 ms, exp1 to 100, exp2 to 150, exp1 to 200 and exp0 to 250, giving a
            // small-large-small burst of about 50 ms per stage.
            e.displayTime=System.currentTimeMillis()+(explosionDisplayTime*5);  //Display for LESS time
            explosions.add(e); //Add explosion to array

            e = new Graphic(bmExp1);
            e.setX(x);
            e.setY(y);
            e.displayTime=System.currentTimeMillis()+(explosionDisplayTime*4);  //Display for LESS time
            explosions.add(e); //Add explosion to array

            e = new Graphic(bmExp2);
            e.setX(x);
            e.setY(y);
            e.displayTime=System.currentTimeMillis()+(explosionDisplayTime*3);  //Display for LESS time
            explosions.add(e); //Add explosion to array

            e = new Graphic(bmExp1);
            e.setX(x);
            e.setY(y);
            e.displayTime=System.currentTimeMillis()+(explosionDisplayTime*2);  //Display for LESS time
            explosions.add(e); //Add explosion to array

            e = new Graphic(bmExp0);
            e.setX(x);
            e.setY(y);
            e.displayTime=System.currentTimeMillis()+(explosionDisplayTime*1);  //Display for LESS time
            explosions.add(e); //Add explosion to array

        }else{
            // Small blast: exp0, exp1, exp0 at about 50 ms each, 150 ms in all, counted the same
            // way as the big blast.
            e = new Graphic(bmExp0);
            e.setX(x);
            e.setY(y);
            e.displayTime=System.currentTimeMillis()+(explosionDisplayTime*3);  //Display for LESS time
            explosions.add(e); //Add explosion to array

            e = new Graphic(bmExp1);
            e.setX(x);
            e.setY(y);
            e.displayTime=System.currentTimeMillis()+(explosionDisplayTime*2);  //Display for LESS time
            explosions.add(e); //Add explosion to array

            e = new Graphic(bmExp0);
            e.setX(x);
            e.setY(y);
            e.displayTime=System.currentTimeMillis()+(explosionDisplayTime*1);  //Display for LESS time
            explosions.add(e); //Add explosion to array

        }
    }//END MTHOD - GameView.createExplosion()



    private ArrayList<Graphic> explosions; //Holds the explosion bitmaps

    private void draw() {

        // The surface can become invalid while the activity closes. Drawing then would throw, so
        // the frame is skipped.
        if(ourHolder!=null && !ourHolder.getSurface().isValid()){ //Do this check because the draw methow is being called as the A is closing and as a result the Surface holder is being recycled
            return;
        }

        try{
            canvas = ourHolder.lockCanvas();

            synchronized (ourHolder){
                if (canvas != null) {
                    // On the first frame, scaled bitmaps are built and the level is started, and
                    // then the frame ends. The return still reaches the finally block, so the
                    // locked canvas is always posted.
                    if(background == null){
                        setUpImages(); //Set up bitmaps and other resourvces needed for the game
                        ToggleSound(playSound); //Set the initial sound setting

                        NewGame(false); //Start the game at the current level

                        return;
                    }


                    canvas.drawBitmap(bgImage,0,0,null); //Draw the background

                    // While a message is shown, only the background is drawn each frame.
                    if(message!=null)return; //The game needs to stop prompting the status to the player or the explosions may not appear correctly while the animation is stopped!

                    //Reload
                    canvas.drawBitmap(reload.bitmap, reloadX, reloadY,null); //Draw the reload button


                    //Only create targets once.  This code will execute on the first draw though.  The targets will need to be reset in the new game method
                    if(targets.size()==0 && !gameOver){

                        Graphic target=null;
                        // Each target sits a random gap of 0 to width/7 past the previous x, plus
                        // its own width. On a 480 wide canvas the gap is 0 to 67 px. A target that
                        // would not fit on screen is dropped, so fewer than MAX_TARGETS can be
                        // placed.
                        int nearBy = canvas.getWidth()/MAX_TARGETS; //Maximum random gap between targets
                        int g=0;
                        int lastX=0;
                        int rand=0;
                        float y = getScaleHeight(195);

                        for(int i=0;i<MAX_TARGETS;i++){

                            switch (Math.abs(random.nextInt()%3)) {
                                case 0:
                                    target = new Graphic(bmTarget0);
                                    break;
                                case 1:
                                    target = new Graphic(bmTarget1);
                                    break;
                                case 2:
                                    target = new Graphic(bmTarget2);
                                    break;
                                default:
                            }



                            //Add a gap between each building so they are not right next to each other
                            if(target==null){
                                continue;
                            }

                            rand = random.nextInt(nearBy);
                            g = (lastX+rand) + target.width;  //The next building will be a random distance between this and the last building
                            // Targets are lined up at a scaled 195 plus 0 to 16 px of jitter.
                            float targetY=y+random.nextInt(17);

                            target.setX(g);
                            target.setY(targetY);

                            if(g<screenWidth-target.width){
                                targets.add(target);
                            }

                            lastX=g; //Relocate to new x pos
                        }
                    }

//Draw the targets / buildings
                    for(int i=0;i<targets.size();i++){
                        targets.get(i).draw(canvas); //Draw the target graphic
                    }

                    int x=staticMissiles.size();
                    for(int i=0;i<x;i++){
                        staticMissiles.get(i).draw(canvas); //Draw the static missile graphic
                    }

//Spawn planes
                    Graphic plane;
                    // At most one plane spawns per frame, until totPlanes are in play.
                    if(planes.size()<totPlanes && !gameOver){
                        //Is it a right facing jet or left?
                        int planeDirection = random.nextInt(2) + 1;
                        if(planeDirection==1){  //plane faces right
                            plane = new Graphic(bmPlaneR);
                            plane.setX(-offScreenX);  //Start just off screen
                            // Speed is in [min, min+max). At level 1 on a 480 wide screen, min and
                            // max are both 0.6, giving 0.6 to 1.2 px per frame.
                            plane.speedX = minPlaneSpeed+(float) Math.random()*maxPlaneSpeed;
                        }else{  //plane faces left
                            plane = new Graphic(bmPlaneL);
                            plane.setX(screenWidth+offScreenX);
                            plane.speedX = -(minPlaneSpeed+(float) Math.random()*maxPlaneSpeed);
                        }

                        // nextFloat() is below 1, so a new plane starts within 1 px of minPlaneY.
                        plane.setY(minPlaneY+random.nextFloat());

                        planes.add(plane);

                        // Each spawn frees one dropped-bomb slot, never going below 0.
                        totPlaneBombsDroped=(totPlaneBombsDroped>0)?totPlaneBombsDroped-1:totPlaneBombsDroped;  //Bombs dropped is reduced by 1
                    }

//Spawn helis
                    Graphic heli;
                    if(helis.size()<totHelis && !gameOver){
                        heli = new Graphic(bmHeli);

                        int heliDirection = random.nextInt(2) + 1;
                        if(heliDirection==1){  //heli moves right
                            heli.setX(-offScreenX);  //Start just off screen
                            heli.speedX = minHeliSpeed+(float) Math.random()*maxHeliSpeed;

                        }else{  //heli moves left
                            heli.setX(screenWidth+offScreenX);
                            heli.speedX = -(minHeliSpeed+(float) Math.random()*maxHeliSpeed);
                        }
                        // New helicopters always start climbing.
                        heli.speedY = -(minHeliSpeed+(float) Math.random()*maxHeliSpeed);
                        heli.setY(minHeliY+random.nextFloat());
                        helis.add(heli);

                        totHeliBombsDroped=(totHeliBombsDroped>0)?totHeliBombsDroped-1:totHeliBombsDroped;  //Bombs dropped is reduced by 1
                    }


//Draw missiles
                    int i=missiles.size();
                    for(int k=0;k<i;k++){
                        missiles.get(k).draw(canvas); //Draw the missile graphic
                    }

//Draw planes
                    i=planes.size();
                    for(int k=0;k<i;k++){
                        planes.get(k).draw(canvas); //Draw the plane graphic
                    }

//Draw helis
                    i=helis.size();
                    for(int k=0;k<i;k++){
                        helis.get(k).draw(canvas); //Draw the heli graphic
                    }

//Draw bombs
                    i=bombs.size();
                    for(int k=0;k<i;k++){

                        bombs.get(k).draw(canvas); //Draw the bomb graphic
                    }

                    //Draw heli bombs
                    i=heliBombs.size();
                    for(int k=0;k<i;k++){

                        heliBombs.get(k).draw(canvas); //Draw the heli bomb graphic
                    }

//Draw tank
                    if(tank!=null){
                        tank.draw(canvas); //Draw the tank graphic
                    }

//Draw explosion stage pictures.  Use the last item added for drawing it
                    if(explosions.size()>0){

                        // Only the newest stage is drawn each frame. Because removal comes after
                        // drawing, every stage appears for at least one frame even when a frame
                        // takes longer than its 50 ms slot.
                        i = explosions.size()-1;

                        explosions.get(i).draw(canvas); //Draw the graphic
                        if(System.currentTimeMillis()>explosions.get(i).displayTime){ //Remove the stage once its display time is over
                            explosions.remove(i);
                        }
                    }

//Show button controls
                    canvas.drawBitmap(imgExit.bitmap, exitX, exitY,null); //Draw the exit button
                    canvas.drawBitmap(imgMute.bitmap, muteX, muteY,null); //Draw the mute button
                    canvas.drawBitmap(imgPause.bitmap, pauseX, pauseY,null); //Draw the pause button

                    canvas.drawText(scoreMessage.toString(), scoreX, scoreY, scorePaint); //Score message


                    //Show score displayed
                    if(score>highscore){ //Score is greater than highscore
                        highscore = score;

                        highScoreMessage.delete(0, highScoreMessage.length()); //Reset message
                        highScoreMessage.append("High Score: ");
                        highScoreMessage.append(highscore); //Set message
                    }

                    canvas.drawText(highScoreMessage.toString(), scoreX, highScoreY, scorePaint);
                }
            }
        }finally {
            if (canvas != null && ourHolder != null) {
                ourHolder.unlockCanvasAndPost(canvas);
            }

        }
    }

    public void PauseGame(boolean pause){
        // While true, physics, collisions and level changes stop, but frames are still drawn.
        pausePhysics = pause; //Don't allow the ad to be hidden until the player is ready
    }


    /**
     * Hit test on the graphic's box widened by the padding on each side, with exclusive edges. The
     * reload button is 30x30 on a 480x320 screen; with 5/30 padding the area is 40 by 90 px.
     */
    private boolean PlayerTouchedGraphic(Graphic img,float x, float y,int xPadding,int yPadding){

        if(img == null){
            return false;
        }

        int imgWidth=img.width;
        int imgHeight=img.height;

        //Check x location
        if(x>(img.getX() - xPadding) && x<(img.getX() + imgWidth + xPadding) ){
            //Check y
            if(y>(img.getY()- yPadding) && y<(img.getY() + imgHeight + yPadding) ){
                return true;
            }
        }
        return false;
    }



    public void PromptForNewGame(final boolean displayGameOverMessage){
        final Context context = getContext();

        final GameView panel =this;

        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                String message;
                if(displayGameOverMessage){
                    message=context.getString(R.string.game_over_text);
                }else{
                    message=context.getString(R.string.game_over_score_submitted);
                }
                new CustomPrompt(context, panel,message).show();
            }
        });
    }



    public void redirectToPlayStore(final String URL){

        final Context context = getContext();

        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                //Create an intent to open the given URL
                Uri webpage = Uri.parse(URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                ((Activity)context).startActivity(intent);
            }
        });
    }




    private void UpSell(){

        PauseGame(true); //Don't allow the ad to be hidden until the player is ready

        final Context context = getContext();

        final GameView panel =this;

        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                String message= context.getString(R.string.upsell_text);
                new CustomPrompt(context, panel,message).show();
            }
        });
    }//END MTHOD - GameView.upSell()


    public void EndOfGameUpSell(){

        PauseGame(true); //Don't allow the ad to be hidden until the player is ready

        final Context context = getContext();
        final GameView panel =this;

        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                String message= context.getString(R.string.end_of_gaem_upsell_text);
                new EndOfGameUpSell(context, panel,message).show();
            }
        });
    }//END MTHOD - GameView.EndOfGameUpSell()



    public void EndGame() {

        // Frees the sound pool before the activity finishes.
        if(_soundPool!=null){
            // After this the pool is null; PlaySound() then throws inside its try and calls
            // loadSounds().
            _soundPool.release();
            _soundPool=null;
        }

        if(_bitmapCache!=null){
            // Only the reference is dropped. NewGame() and setUpImages() need the cache, so they
            // cannot run after this.
            _bitmapCache=null;
        }
        // With the flag false, PromptToResumeGame() does nothing.
        gameInitialized=false; //Reset flag to avoid exceptions when leaving the application during a game of
        gameActivity.stopGameThreadAndFinish(); //Stop the game thread and finish the activity
    }//END MTHOD - GameView.EndGame()



    /**
     * Requires setUpImages() to have run, since it needs tank and the bitmap cache. showUpsell
     * true restarts at level 1; false replays the current level.
     */
    public void NewGame(boolean showUpsell){

        if(showUpsell){
            level=1;
        }
        bgImage = dayBackgroundimg; //Set back to day time


        gameOver = false;
        score = 0;
        scoreMessage.delete(0, scoreMessage.length()); //Reset message
        scoreMessage.append("Score: ");
        scoreMessage.append(score);

        highScoreMessage.delete(0, highScoreMessage.length()); //Reset message
        highScoreMessage.append("High Score: ");
        highScoreMessage.append(highscore);


        // This centres the tank using the raw resource width from the cache, not the scaled tank
        // width.
        tank.setX((screenWidth/2)- (_bitmapCache.get(R.drawable.tankr).getWidth()/2)); //Move the tank to the center of the screen

        ChangeLevel(level);
        PauseGame(false);
    } //END MTHOD - GameView.NewGame()



    public void sleep(int speed){
        try {
            Thread.sleep(speed);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Axis-aligned box overlap using each graphic's width and height. Boxes that only touch at an
     * edge do not collide.
     */
    private boolean Collide(Graphic r1, Graphic r2) {
        return
        //left edge
                r1.getX()+r1.width>r2.getX() &&
                        //Right edge
                        r1.getX()<r2.getX()+r2.width &&
                        //Top
                        r1.getY() <r2.getY()+r2.height &&
                        //Bottome
                        r1.getY()+ r1.height>r2.getY();
    }


    /**
     * Refills the rack to MAX_MISSILES. Offsets from staticMissilesX start at a scaled 100 and
     * shrink by 14 per missile. On a 480 wide screen they are -100, -86 ... -16, left to right.
     */
    private void Reload(){
        staticMissiles.clear();
        float padding = getScaleWidth(100);
        float x=0;
        for(int i=0;i<MAX_MISSILES;i++){
            Graphic m = new Graphic(bmMissile); //New missiles is created
            x=staticMissilesX-padding;

            m.setX(x); //Missile graphic is set
            m.setY(staticMissilesY);  //Missile graphic is set

            padding = padding - getScaleWidth(14);
            staticMissiles.add(m); //Missile added to array list
        }
    }


    private void DisplayMessage(final String message){

        // The field is set before the dialog is posted. The game thread then stops physics,
        // touches and level changes right away, not after the UI thread runs.
        this.message = message;

        final Context context = getContext();

        final GameView panel =this;

        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                new ShowMessage(context, panel).display();
            }
        });
    }


    private void ResetForNextLevel(){
        bombs.clear();
        missiles.clear();
        planes.clear();
        helis.clear();
        heliBombs.clear();
        explosions.clear();
        Reload();

    }


    /**
     * All speeds are pixels per frame and scale with screen width. speed = 2 * width/480, so a 960
     * wide screen gives 4. Level 5 there moves planes at 4 to 6.4 px per frame.
     */
    private void ChangeLevel(int level){
        float speed=0f;
        float customScaleWidth=0f;

        customScaleWidth=screenWidth / SCALE_WIDTH;   //Customized based on the screen width so objects and speeds raelted to scaling will be appaoriate on small, medium, large, and especially xlarge screen

        speed = (2 * customScaleWidth);

        // Even levels use the night background and show an interstitial ad. A level outside 1 to
        // 12 keeps the previous settings and shows no message, but the reset below still runs.
        switch (level) {

            case 1:
                bgImage = dayBackgroundimg;
                totPlanes=1;
                totHelis = 1;
                minPlaneSpeed=speed*0.30f;
                maxPlaneSpeed=speed*0.30f;
                bombYSpeed=speed *0.2f;bombXSpeed=speed *0.2f;
                DisplayMessage("Level 1");
                break;

            case 2:
                bgImage = nightBackgroundimg;
                totPlanes=1;
                totHelis = 1;
                minPlaneSpeed=speed*0.50f;
                maxPlaneSpeed=speed *0.7f;
                bombYSpeed=speed *0.3f;bombXSpeed=speed *0.3f;
                ShowInterstitialAd();
                DisplayMessage("Level 2");
                break;

            case 3:
                bgImage = dayBackgroundimg;
                totPlanes=2;
                totHelis = 1;
                minPlaneSpeed=speed*0.50f;
                maxPlaneSpeed=speed *0.7f;
                bombYSpeed=speed *0.3f;bombXSpeed=speed *0.3f;
                DisplayMessage("Level 3");
                this.level=3;
                break;

            case 4:
                bgImage = nightBackgroundimg;
                totPlanes=2;
                totHelis = 1;
                minPlaneSpeed=speed*0.70f;
                maxPlaneSpeed=speed *1.3f;
                bombYSpeed=speed *0.3f;bombXSpeed=speed *0.3f;
                ShowInterstitialAd();
                DisplayMessage("Level 4");
                this.level=4;
                break;

            case 5:
                bgImage = dayBackgroundimg;
                totPlanes=3;totHelis = 2;
                minPlaneSpeed=speed*1f;
                maxPlaneSpeed=speed *1.6f;
                bombYSpeed=speed *0.5f;bombXSpeed=speed *0.5f;
                DisplayMessage("Level 5");
                this.level=5;
                break;

            case 6:
                bgImage = nightBackgroundimg;
                // Per-frame values for this level, all scaled by speed as above.
                totPlanes=3;totHelis = 2;
                minPlaneSpeed=speed*1.7f;
                maxPlaneSpeed=speed *1.8f;
                bombYSpeed=speed *0.7f;bombXSpeed=speed *0.7f;
                ShowInterstitialAd();
                DisplayMessage("Level 6");
                this.level=6;
                break;

            case 7:
                bgImage = dayBackgroundimg;
                totPlanes=4;totHelis = 2;
                minPlaneSpeed=speed*1.8f;
                maxPlaneSpeed=speed *2f;
                bombYSpeed=speed *0.8f;bombXSpeed=speed *0.8f;
                DisplayMessage("Level 7");
                this.level=7;
                break;

            case 8:
                bgImage = nightBackgroundimg;
                totPlanes=4;totHelis = 3;
                minPlaneSpeed=speed*2.3f;
                maxPlaneSpeed=speed *2.5f;
                bombYSpeed=speed *1.2f;bombXSpeed=speed *1.2f;
                ShowInterstitialAd();
                DisplayMessage("Level 8");
                this.level=8;
                break;

            case 9:
                bgImage = dayBackgroundimg;
                totPlanes=4;totHelis = 3;
                minPlaneSpeed=speed*2.5f;
                maxPlaneSpeed=speed *2.8f;
                bombYSpeed=speed *1.5f;bombXSpeed=speed *1.5f;
                DisplayMessage("Level 9");
                this.level=9;
                break;

            case 10:
                bgImage = nightBackgroundimg;
                totPlanes=5;totHelis = 3;
                minPlaneSpeed=speed*2.8f;
                maxPlaneSpeed=speed *3.0f;
                bombYSpeed=speed *1.8f;bombXSpeed=speed *1.8f;
                ShowInterstitialAd();
                DisplayMessage("Level 10");
                this.level=10;
                break;

            case 11:
                bgImage = dayBackgroundimg;
                totPlanes=5;totHelis = 4;
                minPlaneSpeed=speed*3f;
                maxPlaneSpeed=speed *3.3f;
                bombYSpeed=speed *1.8f;bombXSpeed=speed *1.8f;
                DisplayMessage("Level 11");
                this.level=11;
                break;

            case 12:
                bgImage = nightBackgroundimg;
                totPlanes=6;totHelis = 5;
                minPlaneSpeed=speed*3.3f;
                maxPlaneSpeed=speed *3.7f;
                bombYSpeed=speed *1.8f;bombXSpeed=speed *1.8f;
                ShowInterstitialAd();
                DisplayMessage("Level 12");
                this.level=12;
                break;
        }

        // Helicopters always move at half the plane speeds of the level.
        minHeliSpeed=minPlaneSpeed / 2;
        maxHeliSpeed=maxPlaneSpeed/2;

        // The reset clears every moving object and explosion and refills the rack, so each level
        // starts clean.
        ResetForNextLevel();

        this.level=level;

        // gameLevel keeps the highest level reached and never goes down.
        if(this.level>gameLevel){
            gameLevel=this.level;
        }
    }//END MTHOD - GameView.changeLevel()


    /**
     * Runs after every scoring hit. Score rises by exactly 1 per hit, so each threshold value is
     * hit exactly. The level check keeps a threshold from firing twice.
     */
    public void CheckLevel(){

        if(message!=null)return; //Don't allow user to move to the next level without seeing the message of the current level
        // The banner ad is checked for its timer only here, so it changes only when the player
        // scores.
        ToggleAd();
        switch (score) {
            case 10:
                if(level==1)ChangeLevel(2);
                break;

            case 25:
                if(level==2)ChangeLevel(3);
                break;

            case 40:
                if(level==3)ChangeLevel(4);
                break;

            case 55:
                if(level==4)ChangeLevel(5);
                break;

            case 70:
                if(level==5)ChangeLevel(6);
                break;

            case 90:
                if(level==6)ChangeLevel(7);
                break;

            case 110:
                if(level==7)ChangeLevel(8);
                break;
            case 130:
                if(level==8)ChangeLevel(9);
                break;
            case 150:
                if(level==9)ChangeLevel(10);
                break;
            case 170:
                if(level==10)ChangeLevel(11);
                break;

            case 190:
                if(level==11)ChangeLevel(12);
                break;

            default:
                break;
        }
    }



    /**
     * Any old pool is released first so only one holds the sounds. The four ids are reassigned on
     * every load.
     */
    private void loadSounds(){

        if(_soundPool!=null){
            _soundPool.release();
            _soundPool=null;
        }
        try{
            _soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 10);
            fire_missile=_soundPool.load(getContext(), R.raw.fire_missle, 0);
            bomb_hit=_soundPool.load(getContext(), R.raw.bomb_hit, 0);
            bomb_hit_target=_soundPool.load(getContext(), R.raw.bomb_hits_target, 0);
            reloadSnd=_soundPool.load(getContext(), R.raw.reload, 0);
        }catch (Exception e){
            Log.e("AirDefenseLite", "Error! The following error occurred in the GameView.loadSounds() method: " + e.toString());
        }
    }

    /**
     * At most one sound starts per 50 ms. A call inside that window does not play.
     */
    private void PlaySound(int intSoundId){

        if(playSound){

            try{
                if(System.currentTimeMillis() > lastTimeSoundPlayed){ //It is possible that this won't play if more than 1 sound is played at the same time
                    lastTimeSoundPlayed = System.currentTimeMillis() + soundDelay;   //Keep sounds from overlapping

                    _soundPool.play(intSoundId, 1, 1, 0, 0, 1 );
                }

            }catch(Exception e){
                //The sound pool was probably lost. Load the sound effects again instead of running the risk of crashing the app.
                loadSounds();
            }
        }

    }//END MTHOD - GameView.playSound()



    /**
     * Maps a coordinate on the 480x320 design grid to this screen. On a 640 high screen,
     * getScaleHeight(100) returns 200.
     */
    private float getScaleHeight(float h){
        return (h/SCALE_HEIGHT) * screenHeight;
    }
    private float getScaleWidth(float w){
        return (w/SCALE_WIDTH) * screenWidth;
    }



    private void promptToExitGame(){
        PauseGame(true); //Don't allow the ad to be hidden until the player is ready

        final Context context = getContext();

        final GameView panel =this;

        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                String message= context.getString(R.string.exit_game_text);
                new CustomPrompt(context, panel,message).show();
            }
        });
    }


    //END MTHOD - GameView.promptToExitGame()



    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }



    /**
     * While sound is on, the button shows the mute image, the action a tap would take.
     */
    public void ToggleSound(boolean enable){
        playSound=enable;
        if(playSound){
            imgMute.bitmap=bmMute;
        }else{
            imgMute.bitmap=bmUnMute;
        }
    }


    private void IncreaseScore(){
        score++;
        scoreMessage.delete(0, scoreMessage.length()); //Reset message
        scoreMessage.append("Score: ");
        scoreMessage.append(score); //Set message
    }



    /**
     * Does nothing before setup or after EndGame(). The first call pauses the game. A later call
     * while still paused shows the resume prompt.
     */
    public void PromptToResumeGame(){
        if(!gameInitialized)return;

        if(pauseGameThread){

            final Context context = getContext();
            final GameView panel =this;
            ((Activity)context).runOnUiThread(new Runnable() {
                public void run() {
                    String message= context.getString(R.string.resume_game_text);
                    new CustomPrompt(context, panel,message).show();
                }
            });
        }else{
            imgPause.bitmap=bmResume;
            pausePhysics = true;
            pauseGameThread = true;
        }
    }

    public void ResumeGame(){
        pausePhysics = false;
        pauseGameThread = false;
        imgPause.bitmap=bmPause;
    }

    /**
     * The AsyncTask only posts to the UI thread. The banner is hidden first so it is not shown
     * with the interstitial, and adVisible changes only on the UI thread.
     */
    public void ShowInterstitialAd(){

        final Context context = getContext();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            if(adVisible){
                                gameActivity.hideAd();
                                adVisible=false;
                            }
                            gameActivity.ShowGoogleInterstitialAd();
                        }
                    });
                } catch (Exception e) {
                    Log.e("AirDefenseLite", "Error! The following error occurred in the GameView.ShowInterstitialAd() method: " + e.toString());
                }
                return null;
            }
        }.execute();
    }


    //Show or hide the banner ad
    private void ToggleAd(){

        // The next interval is picked from adVisible as read on the game thread when this runs.
        if(System.currentTimeMillis() > nextAdTime){

            final Context context = getContext();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params) {
                    try {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            public void run() {
                                if(adVisible){
                                    gameActivity.hideAd();
                                    adVisible=false;
                                }else{
                                    gameActivity.showAd();
                                    adVisible = true;
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e("AirDefenseLite", "Error! The following error occurred in the GameView.ToggleAd() method: " + e.toString());
                    }
                    return null;
                }
            }.execute();

            if(adVisible){
                nextAdTime= System.currentTimeMillis() + adHideInterval;
            }else{
                nextAdTime = System.currentTimeMillis() + adShowInterval;
            }
        }
    }//END METHOD GameView.ToggleAd()


    private void setUpImages(){
        //Day background
        dayBackgroundimg = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bg), screenWidth, screenHeight, true);
        bgImage=dayBackgroundimg;

        //Night background
        nightBackgroundimg = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.nightbg), screenWidth, screenHeight, true);

        background = new Graphic(bgImage);

        bmReload = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.reload), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        reload = new Graphic(bmReload);
        bmReloadYellow = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.reload_yellow), (int)getScaleWidth(30), (int)getScaleHeight(30), true);

        reloadX = (screenWidth-getScaleWidth(45));
        reloadY = (screenHeight-getScaleHeight(40));

        reload.setX(reloadX);
        reload.setY(reloadY);

        // The rack sits just left of and slightly below the reload button.
        staticMissilesX = reload.getX() - getScaleHeight(5);
        staticMissilesY = reload.getY() + getScaleHeight(5);

        bmTankR = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.tankr), (int)getScaleWidth(52), (int)getScaleHeight(22), true);
        bmTankL = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.tankl), (int)getScaleWidth(52), (int)getScaleHeight(22), true);

        tank = new Graphic(bmTankR);
        tank.setX(screenWidth/2- _bitmapCache.get(R.drawable.tankr).getWidth()/2);
        // The tank sits a scaled 65 above the bottom. groundY below is its bottom edge less a
        // scaled 5, so bombs explode just above the tank's base.
        tank.setY(screenHeight-getScaleHeight(65));

        groundY= (tank.getY()+tank.height)-getScaleHeight(5);


        tankWidth = tank.bitmap.getWidth();

        scoreX = getScaleWidth(10);
        scoreY = (screenHeight-getScaleHeight(26));
        highScoreY = (screenHeight-getScaleHeight(12));
        scoreTextHeight = getScaleHeight(14);

        missileScaleHeight = getScaleHeight(20);
        bmMissile = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.missile), (int)getScaleWidth(9), (int)getScaleHeight(20), true);

        bmTarget0 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target0), (int)getScaleWidth(37), (int)getScaleHeight(36), true);
        bmTarget1 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target1), (int)getScaleWidth(26), (int)getScaleHeight(26), true);
        bmTarget2 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target2), (int)getScaleWidth(26), (int)getScaleHeight(26), true);

        bmBombL = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bombl), (int)getScaleWidth(18), (int)getScaleHeight(10), true);
        bmBombR = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bombr), (int)getScaleWidth(18), (int)getScaleHeight(10), true);
        bmBombV = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bombv), (int)getScaleWidth(10), (int)getScaleHeight(18), true);

        bmPlaneL = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.planel), (int)getScaleWidth(44), (int)getScaleHeight(13), true);
        bmPlaneR = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.planer), (int)getScaleWidth(44), (int)getScaleHeight(13), true);

        bmHeli = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.heli), (int)getScaleWidth(34), (int)getScaleHeight(28), true);

        bmExp0 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exp0), (int)getScaleWidth(30), (int)getScaleHeight(28), true);
        bmExp1 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exp1), (int)getScaleWidth(45), (int)getScaleHeight(42), true);
        bmExp2 = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exp2), (int)getScaleWidth(60), (int)getScaleHeight(56), true);

        bmExit= Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exit), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        imgExit = new Graphic(bmExit); //Exit button

        // This uses the view's current width, not screenWidth. Pause and mute follow at 40-unit
        // steps: on a 480 wide screen that is x = 360, 400 and 440, each 30 wide.
        exitX = (getWidth()-getScaleWidth(120 )); //Top-right
        exitY = getScaleHeight(10);

        imgExit.setX(exitX);
        imgExit.setY(exitY);

        bmPause = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.pause), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        bmResume = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.resume), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        imgPause = new Graphic(bmPause); //Pause button

        pauseX = (exitX + getScaleWidth(40)); //Top-right
        pauseY = exitY;

        imgPause.setX(pauseX);
        imgPause.setY(pauseY);

        bmMute= Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.mute), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        bmUnMute= Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.unmute), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        imgMute = new Graphic(bmMute); //Mute button

        muteX = (pauseX + getScaleWidth(40)); //Top-right
        muteY = pauseY;

        imgMute.setX(muteX);
        imgMute.setY(muteY);

        scorePaint.setTextSize(scoreTextHeight);
        scorePaint.setColor(Color.WHITE);
        scorePaint.setAntiAlias(true);

        // Setup is complete; resume prompts are allowed from here on.
        gameInitialized=true;

    }



    /**
     * Decodes every bitmap at full size once; setUpImages() scales them after the screen size is
     * known.
     */
    private void fillBitmapCache(boolean tryAgain){

        try{
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inPreferredConfig = Bitmap.Config.RGB_565; //16-bit colour
            options.inDither=false; //No dithering
            options.inSampleSize = 1; //No scaling here. Bitmaps are scaled in setUpImages()
            options.inJustDecodeBounds = false; //Decode the bitmap data, not only the bounds
            options.mCancel = false;
            _bitmapCache.put(R.drawable.bg, BitmapFactory.decodeResource(getResources(),R.drawable.bg , options));
            _bitmapCache.put(R.drawable.nightbg, BitmapFactory.decodeResource(getResources(),R.drawable.nightbg , options));

            _bitmapCache.put(R.drawable.planel, BitmapFactory.decodeResource(getResources(),R.drawable.planel , options));_bitmapCache.put(R.drawable.planer, BitmapFactory.decodeResource(getResources(),R.drawable.planer , options));
            _bitmapCache.put(R.drawable.tankl, BitmapFactory.decodeResource(getResources(),R.drawable.tankl , options));_bitmapCache.put(R.drawable.tankr, BitmapFactory.decodeResource(getResources(),R.drawable.tankr , options));
            _bitmapCache.put(R.drawable.missile, BitmapFactory.decodeResource(getResources(),R.drawable.missile , options));

            _bitmapCache.put(R.drawable.reload, BitmapFactory.decodeResource(getResources(),R.drawable.reload , options));
            _bitmapCache.put(R.drawable.reload_yellow, BitmapFactory.decodeResource(getResources(),R.drawable.reload_yellow , options));

            _bitmapCache.put(R.drawable.target0, BitmapFactory.decodeResource(getResources(),R.drawable.target0 , options));
            _bitmapCache.put(R.drawable.target1, BitmapFactory.decodeResource(getResources(),R.drawable.target1 , options));
            _bitmapCache.put(R.drawable.target2, BitmapFactory.decodeResource(getResources(),R.drawable.target2 , options));
            _bitmapCache.put(R.drawable.exp0, BitmapFactory.decodeResource(getResources(),R.drawable.exp0 , options));
            _bitmapCache.put(R.drawable.exp1, BitmapFactory.decodeResource(getResources(),R.drawable.exp1 , options));
            _bitmapCache.put(R.drawable.exp2, BitmapFactory.decodeResource(getResources(),R.drawable.exp2 , options));
            _bitmapCache.put(R.drawable.bombl, BitmapFactory.decodeResource(getResources(),R.drawable.bombl , options));
            _bitmapCache.put(R.drawable.bombr, BitmapFactory.decodeResource(getResources(),R.drawable.bombr , options));
            _bitmapCache.put(R.drawable.bombv, BitmapFactory.decodeResource(getResources(),R.drawable.bombv , options));

            _bitmapCache.put(R.drawable.heli, BitmapFactory.decodeResource(getResources(),R.drawable.heli , options));
            _bitmapCache.put(R.drawable.exit, BitmapFactory.decodeResource(getResources(),R.drawable.exit , options));

            _bitmapCache.put(R.drawable.mute, BitmapFactory.decodeResource(getResources(),R.drawable.mute , options));
            _bitmapCache.put(R.drawable.unmute, BitmapFactory.decodeResource(getResources(),R.drawable.unmute , options));

            _bitmapCache.put(R.drawable.pause, BitmapFactory.decodeResource(getResources(),R.drawable.pause , options));
            _bitmapCache.put(R.drawable.resume, BitmapFactory.decodeResource(getResources(),R.drawable.resume , options));

        }catch (Exception e){

            // On a failed decode, the cache is cleared and one more full attempt is made after 100
            // ms. A second failure is only printed, which leaves the cache partly filled.
            if(!tryAgain){
                _bitmapCache.clear();
                sleep(100);
                fillBitmapCache(true);
            }else{
                e.printStackTrace();
            }
        }
    }
}
