package com.synolix.zhaike.widget;

/**
 * Pager adapter that also gives an icon resource per page.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    int getCount();
}
