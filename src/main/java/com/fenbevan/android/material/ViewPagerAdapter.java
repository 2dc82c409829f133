/*
 * Supplies the main pager's pages: one PagerRootFragment per title, with the page position used
 * directly as its tab index. Because the page count comes from the titles array, the order of the
 * titles has to follow PagerRootFragment's index constants.
 */
package com.fenbevan.android.material;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.util.Arrays;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Static, so each new adapter overwrites the titles that every adapter reads.
     */
    public static String[] titles;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);

        this.titles = GfContextManager.getAppContext().getResources().getStringArray(R.array.defaultTabIndexNames);
        if (TranslatorPreferences.isPaidVersion) {
            // Paid builds drop the last title, so with n titles only positions 0 to n-2 are
            // offered and the last tab never appears.
            this.titles = Arrays.copyOf(titles, titles.length - 1);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return PagerRootFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
