package com.vallanex.musicplayer;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.fragments.FolderFragment;
import com.vallanex.musicplayer.fragments.MainFragment;
import com.vallanex.musicplayer.start.Device;
import com.vallanex.musicplayer.start.StartApp;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from MainActivity on the stand-in media store, as the start command does, and acts
 * on it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MusicAppTest {
    /** 12 tracks: 3 albums, 2 artists, 2 folders. */
    protected static final String[] LIBRARY = {
            "Music/Morning Light.mp3\tMorning Light\tAnna Vale\tFirst Steps\t1\t185000",
            "Music/River Song.mp3\tRiver Song\tAnna Vale\tFirst Steps\t2\t203000",
            "Music/Open Road.mp3\tOpen Road\tAnna Vale\tFirst Steps\t3\t61000",
            "Music/Paper Boats.mp3\tPaper Boats\tAnna Vale\tFirst Steps\t4\t150000",
            "Music/Second Wind.mp3\tSecond Wind\tAnna Vale\tSecond Wind\t1\t222000",
            "Music/Tide.mp3\tTide\tAnna Vale\tSecond Wind\t2\t199000",
            "Music/Echoes.mp3\tEchoes\tAnna Vale\tSecond Wind\t3\t207000",
            "Music/Yellow Fields.mp3\tYellow Fields\tAnna Vale\tSecond Wind\t4\t180000",
            "Podcasts/Night Drive.mp3\tNight Drive\tThe Lanterns\tCity Lights\t1\t241000",
            "Podcasts/Lights Out.mp3\tLights Out\tThe Lanterns\tCity Lights\t2\t198000",
            "Podcasts/9 Lives.mp3\t9 Lives\tThe Lanterns\tCity Lights\t3\t176000",
            "Podcasts/Avenue.mp3\tAvenue\tThe Lanterns\tCity Lights\t4\t164000"};

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** The media-store ids of the tracks, in the order given. */
    protected List<Long> ids;

    protected void start(String... tracks) throws Exception {
        // A new process: the Folders tab's static scan result does not carry over from a test.
        ReflectionHelpers.setStaticField(FolderFragment.class, "myList", new ArrayList<String>());
        Device.installMediaStore();
        ids = Device.addTracks(Arrays.asList(tracks));
        launch();
    }

    /** Starts MainActivity (again) and waits for the Songs tab to list its rows. */
    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> tabList(0).getAdapter() != null);
    }

    @After
    public void stopApp() {
        MusicPlayer.clearQueue();
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Lets the main thread run what is due within the next 200 ms. */
    protected static void idle() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Runs the main thread until the condition holds (background loads end there), at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
            assertTrue("condition never held", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static Fragment tab(int tab) {
        return ((FragmentPagerAdapter) MainFragment.viewPager.getAdapter()).getItem(tab);
    }

    protected static RecyclerView tabList(int tab) {
        return StartApp.tabList(tab);
    }

    protected void showTab(int tab) {
        MainFragment.viewPager.setCurrentItem(tab, false);
        idle();
    }

    protected static List<String> rows(RecyclerView list) {
        return Device.rows(list);
    }

    /** The fragment in MainActivity's screen container: MainFragment or a detail screen. */
    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static void tap(RecyclerView list, int position) {
        touch(list, position, 0);
    }

    protected static void longPress(RecyclerView list, int position) {
        touch(list, position, 700);
    }

    /** A finger down on the row, held for holdMs, then up; then what it started runs. */
    private static void touch(RecyclerView list, int position, long holdMs) {
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected void clickMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static String title() {
        return MainFragment.toolbar.getTitle().toString();
    }
}
