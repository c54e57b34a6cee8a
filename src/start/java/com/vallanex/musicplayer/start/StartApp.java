package com.vallanex.musicplayer.start;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/**
 * The start command (see README): puts the tracks of the track list named by -Dtracks on the
 * device, launches MainActivity under Robolectric, prints the rows of each tab and writes a PNG of
 * each tab's screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.installMediaStore();
        Device.addTracks(new File(System.getProperty("tracks", "stubs/sample-tracks.tsv")));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tab = 0; tab < MainFragment.arrayListFragmentName.size(); tab++) {
            MainFragment.viewPager.setCurrentItem(tab, false);
            ShadowLooper.idleMainLooper();
            System.out.println("== " + MainFragment.arrayListFragmentName.get(tab));
            for (String row : Device.rows(tabList(tab))) {
                System.out.println("  " + row);
            }
            Device.screenshot(activity.getWindow().getDecorView(),
                    new File("target/screens/" + MainFragment.arrayListFragmentName.get(tab) + ".png"));
        }
    }

    /** The list that a tab shows. */
    public static RecyclerView tabList(int tab) {
        View view = ((FragmentPagerAdapter) MainFragment.viewPager.getAdapter()).getItem(tab).getView();
        View list = view.findViewById(R.id.recyclerview);
        return (RecyclerView) (list != null ? list : view.findViewById(R.id.pathlist));
    }
}
