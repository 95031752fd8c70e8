/*
 * Subclasses ViewPager with just the two standard constructors, so it behaves as a plain ViewPager
 * and can be inflated from layout XML.
 */
package com.talvelor.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The control panel's pager of two pages.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
