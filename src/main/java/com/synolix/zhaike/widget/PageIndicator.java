package com.synolix.zhaike.widget;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a ViewPager that handles page-change events itself; setOnPageChangeListener
 * passes another listener for them.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param initialPosition
     */
    public void setViewPager(ViewPager view, int initialPosition);
    
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>

     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     *
     * @param item
     */
    public void setCurrentItem(int item);
    
    /**
     * Call after the pager's pages change so the indicator redraws.
     */
    public void notifyDataSetChanged();	
    
}
