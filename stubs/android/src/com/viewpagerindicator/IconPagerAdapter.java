// Stand-in for ViewPagerIndicator's IconPagerAdapter (the served 2.4.1 apklib's sources don't compile against API 35): a pager adapter that names an icon per page.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** A drawable id; a state list with state_selected tells the current page apart. */
    int getIconResId(int index);

    int getCount();
}
