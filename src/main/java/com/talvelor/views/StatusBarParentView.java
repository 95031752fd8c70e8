/*
 * A FrameLayout that holds two gesture flags and a Utils reference, both set from outside, while
 * its touch interception returns FrameLayout's default decision.
 */
package com.talvelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talvelor.utils.Utils;

public class StatusBarParentView extends FrameLayout {

    /**
     * Both flags are false until setGesturesEnableState sets them.
     */
    private boolean controlEnabled, notificationEnabled;

    /**
     * Stays null until setUtils is called.
     */
    private Utils utils;

    /**
     * Sets both flags in one call, so a caller changing one must pass the current value of the
     * other.
     */
    public void setGesturesEnableState(boolean control , boolean notification) {
        this.controlEnabled = control;
        this.notificationEnabled = notification;
    }
    public void setUtils(Utils utils) {
        this.utils = utils;
    }

    /**
     * Each constructor passes its arguments straight to the matching FrameLayout constructor, so
     * the view can be inflated from XML with attributes and styles.
     */
    public StatusBarParentView(@NonNull Context context) {
        super(context);
    }

    public StatusBarParentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarParentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StatusBarParentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The flags are not read here, so children receive touches as in a plain FrameLayout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
            return super.onInterceptTouchEvent(e);
    }

}
