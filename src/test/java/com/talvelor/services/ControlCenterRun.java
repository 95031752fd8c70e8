package com.talvelor.services;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part of turning the service on (onCreate, then onServiceConnected),
 * swipes down on the right half of the bar as a user would, and writes the overlay window to
 * target/control-center.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlCenterRun {

    @Test
    public void start() throws Exception {
        MAccessibilityService service = Robolectric.setupService(MAccessibilityService.class);
        // setupService runs only onCreate, so the connect callback the system would send next is
        // called here.
        service.onServiceConnected();
        shadowOf(Looper.getMainLooper()).idle();

        View bar = service.statusBarParentView;
        // Three quarters of the width is on the right half; on a 1080-pixel screen that is 810.
        float x = service.utils.getWidth(service) * 3 / 4f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The finger goes from y 10 to y 400 within 50 ms, a 390-pixel swipe down with no move
        // events in between.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Two frames, as the window's host draws them: the first starts the tiles' fade-in, the
        // second comes after it has ended. The host stamps each frame's drawing time.
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // draw() takes animation time from the attach info's drawing time. Stamping the
            // current clock lets each frame advance the fade.
            ReflectionHelpers.setField(ReflectionHelpers.getField(bar, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // The bitmap is cleared so the second frame is not drawn over the first. Only the
            // second frame reaches the file.
            bitmap.eraseColor(0);
            bar.draw(new Canvas(bitmap));
        }
        File file = new File("target/control-center.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Control panel written to " + file);
    }
}
