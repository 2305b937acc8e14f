/*
 * Feeds the keyboard pager with new KeyBoardFragment pages, each told its position through the
 * "index" argument, so the fragment picks the 123 or ABC layout from that number alone.
 */
package teldanex.tigermilk.com.tiger_algebra_android.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import teldanex.tigermilk.com.tiger_algebra_android.KeyBoardFragment;
import teldanex.tigermilk.com.tiger_algebra_android.activities.MainActivity;

/**
 * The two keyboard pages: 123 at position 0 and ABC at position 1.
 */
public class KeyBoardVIewPagerAdapter extends FragmentPagerAdapter {

    public KeyBoardVIewPagerAdapter(FragmentManager fm, MainActivity activity) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only for a position it has no fragment for yet.
     */
    @Override
    public Fragment getItem(int position) {
        KeyBoardFragment fragment = new KeyBoardFragment();
        Bundle args = new Bundle();
        args.putInt("index", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
