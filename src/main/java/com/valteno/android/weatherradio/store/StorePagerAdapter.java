/*
 * Feeds the store ViewPager one page per sku. It builds each product fragment on first request and
 * caches it in the activity's static fragments array, where refreshProducts later finds it.
 */
package com.valteno.android.weatherradio.store;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class StorePagerAdapter extends FragmentPagerAdapter {
    final WDTStoreActivity activity;

    public StorePagerAdapter(WDTStoreActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int index) {
        String sku = (String) WDTStoreActivity.skus.get(index);

        // The index must be below fragments.length, which onCreate sizes to the sku count.
        if (WDTStoreActivity.fragments[index] == null) {
            Fragment f = WDTStoreActivity.createProductFragment(activity, sku);
            WDTStoreActivity.fragments[index] = f;
        }

        return WDTStoreActivity.fragments[index];
    }

    @Override
    public final int getCount() {
        return WDTStoreActivity.skus.size();
    }
}
