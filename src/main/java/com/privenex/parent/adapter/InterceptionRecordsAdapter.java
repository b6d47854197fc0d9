/*
 * Gives a ViewPager its pages straight from a fragment list, one page per entry in list order.
 */
package com.privenex.parent.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one per fragment of the given list. The list is kept, not copied, so a
 * change to it shows after notifyDataSetChanged.
 */
public class InterceptionRecordsAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public InterceptionRecordsAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // The list must not be null, since getCount reads its size directly.
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager does not already hold that
        // page's fragment, so an entry is used the first time its page is made.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
