/*
 * Pages one WeatherHomeFragment per saved address, adding a wrap page at each end when there is
 * more than one address so a pager can loop. With n addresses the pages are 0 to n+1. Page 0 shows
 * the last address, page n+1 shows the first, and pages 1 to n map to addresses 0 to n-1.
 * Fragments are cached in a SparseArray keyed by page, and the bind, refresh and prepare methods
 * call into the cached fragment for a page.
 */
package com.weather.forecast.radar.today.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.utility.DebugLog;
import com.weather.forecast.radar.today.fragments.WeatherHomeFragment;
import com.weather.forecast.radar.today.models.location.Address;

import java.util.ArrayList;

public class AddressPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Keys are page positions, not address indexes; resetFragments puts a null slot for every
     * page, so size() matches getCount() from construction on.
     */
    SparseArray<Fragment> fragments=new SparseArray<>();

    private boolean firstLoad = true;

    public AddressPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        // The caller's list is kept by reference; a null list is replaced by an empty one.
        this.addresses = addresses;
        if (this.addresses == null) this.addresses = new ArrayList<>();
        resetFragments();
    }

    // with more than one address, two extra pages wrap around the ends
    private void resetFragments() {
        fragments.clear();
        int count = addresses.size();
        if (count > 1) {
            count = count +2;
        }
        for (int i = 0; i < count; i++) {
            fragments.put(i, null);
        }
    }

    // page fragment for the position
    @Override
    public Fragment getItem(int position) {

        int addressPosition = getRealPosition(position);
        if (fragments.get(position) == null) {
            // The second argument is false only for page 1, the first real page.
            fragments.put(position, WeatherHomeFragment.newInstance(addresses.get(addressPosition), position != 1));
        }

        // When the cached fragment's isAdded() is true, a new uncached fragment is returned and the
        // cache is left as it is.
        if (fragments.get(position).isAdded()) {
            return WeatherHomeFragment.newInstance(addresses.get(addressPosition), position != 1);
        }

        return fragments.get(position);

    }
    /**
     * Example with 3 addresses: page 0 gives 2, page 4 gives 0, page 2 gives 1. With one address
     * page 0 gives 0; with none, page 0 gives -1.
     */
    public int getRealPosition(int position){
        int addressPosition = addresses.size();
        if (position == 0) {
            addressPosition--;
        } else if (position == addressPosition + 1) {
            addressPosition = 0;
        } else {
            addressPosition = position - 1;
        }
        return addressPosition;
    }

    // page count
    @Override
    public int getCount() {
        int count = addresses.size();
        if (count > 1) {
            count = count + 2;
        }
        return count;
    }

    public void refreshFragmentAt(int position) {
        int count = addresses.size();
        // isRealPage is true for every page except the two wrap pages; a single
        // page has none.
        boolean isRealPage = !((position == 0 && count > 1) || position == (count + 1));


        // Only a fragment already cached by getItem on a real page shows banners; empty slots are
        // skipped.
        if (fragments.get(position) != null && isRealPage) {
            ((WeatherHomeFragment) fragments.get(position)).showAdBanners();
        }
    }

    /**
     * Walks keys 0 to size()-1, which match the page positions because resetFragments inserts them
     * contiguously from 0.
     */
    public void setFragmentsEditMode(boolean editMode) {
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(i);
                if (fragment != null) {
                    fragment.setRateVisible(editMode);
                }
            }
        }
    }

    /**
     * Wrap pages are never reloaded here; only pages 1 to n, or a single page 0, load their address
     * and show banners.
     */
    public void bindFragmentAt(int position) {
        int addressPosition;
        int count = addresses.size();
        boolean isRealPage = true;
        if (position == 0) {
            addressPosition = count - 1;
            isRealPage = count == 1;
        } else if (position == count + 1) {
            addressPosition = 0;
            isRealPage = false;
        } else {
            addressPosition = position - 1;
        }


        // loadAddress receives true only for address index 0.
        if (fragments.get(position) != null && isRealPage) {
            WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
            fragment.loadAddress(addresses.get(addressPosition), addressPosition == 0);
            fragment.showAdBanners();
        }
    }

    /**
     * Maps the page to its address the same way getRealPosition does, but unlike bindFragmentAt it
     * also loads on wrap pages.
     */
    public void updateFragmentAddress(int position) {
        DebugLog.loge("position: " + position);
        int addressPosition;
        int count = addresses.size();
        if (position == 0) {
            addressPosition = count - 1;
        } else if (position == count + 1) {
            addressPosition = 0;
        } else {
            addressPosition = position - 1;
        }


        if (fragments.get(position) != null) {
            ((WeatherHomeFragment) fragments.get(position)).loadAddress(addresses.get(addressPosition), addressPosition == 0);
        }
    }

    public void prepareNextFragment(final int position) {
        try {

            // The bounds and null checks skip the page after the last one and pages not created
            // yet; any exception from the fragment is only printed.
            if ((1 + position) < fragments.size() && fragments.get(1 + position) != null) {
                ((WeatherHomeFragment) fragments.get(1 + position)).resetScrollPositions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareFragment(final int position) {
        try {
            // Only a cached fragment is updated; any exception from it is only printed.
            if (fragments.get(position) != null) {
                ((WeatherHomeFragment) fragments.get(position)).updateRadarBackground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts real addresses only, without the two wrap pages that getCount adds.
     */
    public int getAddressCount() {
        if (addresses == null) {
            return 0;
        }
        return addresses.size();
    }

}
