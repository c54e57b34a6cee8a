package com.vallanex.musicplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.fragments.MainFragment;
import com.vallanex.musicplayer.subfragments.QuickControlsFragment;
import com.vallanex.musicplayer.utils.NavigationUtils;
import com.vallanex.musicplayer.utils.PreferencesUtility;

/**
 * The launcher: MainFragment's tabs above the quick controls. It also opens the album or artist
 * that a search result asks for (actions navigate_album and navigate_artist).
 */
public class MainActivity extends BaseActivity {
    public static View quickcontrols_container;
    private boolean showAutoPlaylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        quickcontrols_container = findViewById(R.id.quickcontrols_container);
        showAutoPlaylist = PreferencesUtility.getInstance(this).showAutoPlaylist();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new MainFragment())
                    .add(R.id.quickcontrols_container, new QuickControlsFragment())
                    .commit();
            navigate(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tabs read the settings as they start, so a changed setting starts them again.
        if (PreferencesUtility.getInstance(this).showAutoPlaylist() != showAutoPlaylist) {
            recreate();
        }
    }

    private void navigate(Intent intent) {
        if ("navigate_album".equals(intent.getAction())) {
            NavigationUtils.navigateToAlbum(this, intent.getLongExtra("album_id", -1), null, false);
        } else if ("navigate_artist".equals(intent.getAction())) {
            NavigationUtils.navigateToArtist(this, intent.getLongExtra("artist_id", -1), null, false);
        }
    }
}
