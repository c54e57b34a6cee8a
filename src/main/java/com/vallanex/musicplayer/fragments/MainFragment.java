/*
 * Builds the main screen's five tabs and exposes its toolbar, pager, tab strip and tab titles
 * through static fields. The pager's adapter returns fragments that are created once with this
 * MainFragment, and titles come from arrayListFragmentName by the same index. Focus moves to the
 * visible tab's view on every page change and once after the first layout. TabPager checks
 * isScrolllingAllowed on each touch to stop swiping.
 */
package com.vallanex.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vallanex.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs: Songs, Albums, Artists, Playlists and Folders in a ViewPager under the toolbar, which
 * is the support action bar while the tabs show.
 */
public class MainFragment extends Fragment {
    public static Toolbar toolbar;
    public static ViewPager viewPager;
    public static TabLayout tabLayout;
    /**
     * Cleared and refilled in each onCreateView, so a recreated view does not add a second set;
     * its order must match the tabs array.
     */
    public static List<String> arrayListFragmentName = new ArrayList<>();
    /** False while a tab is in selection mode: then the pager does not page. */
    public static boolean isScrolllingAllowed = true;

    /**
     * The order of this array sets the order of the tabs and must match the titles.
     */
    private final Fragment[] tabs = {new SongsFragment(), new AlbumFragment(), new ArtistFragment(),
            new PlaylistFragment(), new FolderFragment()};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
        arrayListFragmentName.clear();
        for (int title : new int[]{R.string.songs, R.string.albums, R.string.artists, R.string.playlists, R.string.folders}) {
            arrayListFragmentName.add(getString(title));
        }
        // Reset, so a selection mode left on by an earlier view does not keep the pager locked.
        isScrolllingAllowed = true;
        // Uses the child fragment manager because the tabs are nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return arrayListFragmentName.get(position);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // The tabs hear the back key through their own view, so it holds the focus while it shows.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                focusCurrentTab();
            }
        });
        // Posted so it runs after the first pages are attached, since ViewPager does not call
        // onPageSelected for the first page.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                focusCurrentTab();
            }
        });
        return rootView;
    }

    private void focusCurrentTab() {
        for (Fragment tab : getChildFragmentManager().getFragments()) {
            // Only the page marked visible, and only once its view exists, gets the focus.
            if (tab.getUserVisibleHint() && tab.getView() != null) {
                tab.getView().requestFocus();
            }
        }
    }

    /**
     * The tabs' pager, which does not page while isScrolllingAllowed is false.
     */
    public static class TabPager extends ViewPager {
        public TabPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning false here leaves touches to the children, and returning false in
            // onTouchEvent stops any drag, so the pager cannot change page while locked.
            return isScrolllingAllowed && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return isScrolllingAllowed && super.onTouchEvent(ev);
        }
    }
}
