package com.talvelor.services;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.airbnb.lottie.LottieTask;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Collections;

/**
 * The host's part for tests: connects the real service and touches its views as a finger does.
 */
public final class Harness {

    private Harness() {
    }

    public static MAccessibilityService connect() {
        // Lottie's load tasks run on the calling thread, so compositions are ready as soon as
        // connect returns and do not wait on a pool that looper idling cannot drain.
        LottieTask.EXECUTOR = Runnable::run;
        MAccessibilityService service = Robolectric.setupService(MAccessibilityService.class);
        service.onServiceConnected();
        // idle(0) runs only tasks already due and does not advance the clock.
        idle(0);
        return service;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A vertical swipe of dy pixels on view, at x. */
    public static void swipe(View view, float x, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Only the two ends of the swipe are sent, 50 ms apart. A negative dy swipes up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10 + dy, 0));
    }

    /** Opens the panel with a swipe down on the right (controls) or left (notifications) half. */
    public static void open(MAccessibilityService service, boolean controls) {
        int width = service.utils.getWidth(service);
        // x is a quarter or three quarters of the width, e.g. 270 or 810 on a 1080-pixel screen.
        swipe(service.statusBarParentView, controls ? width * 3 / 4f : width / 4f, 300);
        // Three seconds of looper time let the opening run to its end.
        idle(3000);
    }

    /** A touch that is let go after holdMillis, without moving. */
    public static void press(View view, long holdMillis) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the clock during the hold lets timers posted on ACTION_DOWN, such as a long
        // press, fire before the release.
        idle(holdMillis);
        // The up event keeps the down time and is stamped with the clock after the hold.
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
    }

    /** The system UI's window as the service sees it, its root holding the given nodes. */
    public static void showSystemUi(MAccessibilityService service, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(service.systemUiPackage);
        for (AccessibilityNodeInfo child : children) shadowOf(root).addChild(child);
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setRoot(root);
        // This replaces any windows listed before, so the system UI window is the only one the
        // service sees.
        shadowOf(service).setWindows(Collections.singletonList(window));
    }

    /** The window-state event of a window of packageName. */
    public static void windowEvent(MAccessibilityService service, String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }
}
