/*
 * Pages between two site-crawler screens and builds a new fragment instance each time a page is
 * asked for: position 0 gets SiteCrawlerFragment2, and every other position gets
 * SiteCrawlerDetailFragment.
 */
package com.galvenix.pingmasternetworktools.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galvenix.pingmasternetworktools.fragments.SiteCrawlerDetailFragment;
import com.galvenix.pingmasternetworktools.fragments.SiteCrawlerFragment2;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    public TabsPagerAdapter(FragmentManager fm) {
        super(fm, 1);
    }

    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, even one outside the two pages, gets the detail fragment.
        if (position == 0) {
            return SiteCrawlerFragment2.newInstance();
        } else {
            return SiteCrawlerDetailFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
