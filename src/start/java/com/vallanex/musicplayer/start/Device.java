package com.vallanex.musicplayer.start;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanex.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a run under Robolectric, shared by the start command and the tests: the
 * stand-in media store, the tracks on the device's storage, the player's media info, and reading
 * back what a screen shows.
 */
public class Device {

    /** Registers the stand-in media store (stubs/) for the authority "media". */
    public static void installMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Puts each track of a track list on the device's storage and into the media store, and tells
     * the shadowed MediaPlayer its length. A line: path (under the storage), title, artist, album,
     * track number, length in ms, tab-separated; '#' starts a comment. Returns the new ids.
     */
    public static List<Long> addTracks(File trackList) throws IOException {
        return addTracks(Files.readAllLines(trackList.toPath(), StandardCharsets.UTF_8));
    }

    public static List<Long> addTracks(List<String> lines) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        List<Long> ids = new ArrayList<>();
        long added = System.currentTimeMillis() / 1000;
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            File file = new File(Environment.getExternalStorageDirectory(), f[0]);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.TITLE, f[1]);
            values.put(MediaStore.Audio.Media.ARTIST, f[2]);
            values.put(MediaStore.Audio.Media.ALBUM, f[3]);
            values.put(MediaStore.Audio.Media.TRACK, Integer.parseInt(f[4]));
            values.put(MediaStore.Audio.Media.DURATION, Integer.parseInt(f[5]));
            values.put(MediaStore.Audio.Media.DATE_ADDED, added++);
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(f[5]), 0));
            ids.add(ContentUris.parseId(uri));
        }
        return ids;
    }

    /**
     * What each row of a list shows: every row is made and bound by the list's adapter, and its
     * visible texts are joined with " | ".
     */
    @SuppressWarnings("unchecked")
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            collectTexts(holder.itemView, texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lays a window's view out at 480x800 and draws it into a PNG file. */
    public static void screenshot(View root, File png) throws IOException {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
