package com.jaldafen.osantoterco.http.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jaldafen.osantoterco.http.main.MensagemPbFragment;
import com.jaldafen.osantoterco.http.main.MensagensDeApoioFragment;

/**
 * TelaHome's two pages, in the order of its tabs: the prayer requests, then the received
 * messages.
 */
public class HomePageAdapter extends FragmentPagerAdapter {

    public HomePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new MensagemPbFragment();
        }
        return new MensagensDeApoioFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
