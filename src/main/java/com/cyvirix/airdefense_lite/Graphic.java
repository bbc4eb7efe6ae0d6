package com.cyvirix.airdefense_lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A bitmap on the game screen: its top-left position, its size and, for moving things, its speed
 * in pixels per frame. Explosion stages also carry the time until which they are shown.
 */
public class Graphic {

    public Bitmap bitmap;
    public int width;
    public int height;
    public float speedX;
    public float speedY;
    public long displayTime;  //System.currentTimeMillis() until which an explosion stage is shown

    private float x;
    private float y;

    public Graphic(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    //Centre the graphic on the touched point
    public void setTouchedX(float x) {
        this.x = x - width / 2f;
    }

    public void setTouchedY(float y) {
        this.y = y - height / 2f;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, x, y, null);
    }
}
