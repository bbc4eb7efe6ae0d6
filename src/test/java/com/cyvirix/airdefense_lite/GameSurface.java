package com.cyvirix.airdefense_lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part: Robolectric's SurfaceView has no surface to draw on, so GameView's loop could
 * not run. This one gives it a surface, valid once the view is laid out as on a device, whose
 * canvas draws into a bitmap of the screen's size; posting a frame waits for the next one at 60
 * frames a second, as a device's display does.
 */
@Implements(SurfaceView.class)
public class GameSurface extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return realView.getWidth() > 0;
            }
        };
        final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        private final Canvas canvas = new Canvas(screen);

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return canvas;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
