/*
 * Feeds a ViewPager two pages. It inflates the first or second panel layout by position and wraps
 * it in that page's controller. Both controllers share one listener, which forwards open and close
 * requests to the service by casting the context, so any other context type fails at the first
 * tap. The public page fields hold the most recently built controllers and stay null until the
 * pager builds that page.
 */
package com.talvelor.adaptar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.talvelor.R;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.OnPanelItemClickListner;
import com.talvelor.views.PanelViewOne;
import com.talvelor.views.PanelViewTwo;

/**
 * The control panel's two pages. The context must be the MAccessibilityService.
 */
public class ControlViewPagerAdapter extends PagerAdapter {

    private final Context context;
    public PanelViewOne mPanelViewOne;
    public PanelViewTwo mPanelViewTwo;
    /**
     * The cast runs at each tap, not at construction, so a wrong context type goes unnoticed until
     * a panel item asks to open or close.
     */
    private final OnPanelItemClickListner onPanelItemClickListner = new OnPanelItemClickListner() {
        @Override
        public void onItemClicked(boolean isVisible, boolean dontOpen) {
            ((MAccessibilityService) context).showHidePanel(isVisible, dontOpen);
        }
    };

    public ControlViewPagerAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Any position other than 0 gets the second layout. getCount keeps positions to 0 and 1.
        View view = LayoutInflater.from(context).inflate(position == 0
                ? R.layout.control_panel_one : R.layout.control_panel_two, container, false);
        // The pager requires instantiateItem to add the view itself. The returned view is the key
        // that isViewFromObject compares.
        container.addView(view);
        if (position == 0) {
            // Building the page again replaces the field. After destroyItem, the field still holds
            // the controller of the removed view.
            mPanelViewOne = new PanelViewOne(view, context, onPanelItemClickListner);
            mPanelViewOne.initView();
        } else {
            mPanelViewTwo = new PanelViewTwo(view, context, onPanelItemClickListner);
            mPanelViewTwo.initView();
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This identity test holds because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
