/*
 * Builds a Playlist from the path and the settings given through the chained setters. The
 * application label always becomes the title. Setting a context makes build read the folder's
 * track arrays and expand them into items; otherwise only id, title and folder are set. The class
 * name, refresh mode, order and repeat mode are applied in both cases.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.content.res.Resources;

/**
 * Builds a playlist from a path such as "Podcast3026/podcast_playlist": the path is the playlist
 * id and its folder ("Podcast3026") names the resource arrays <folder>_track_files, _titles,
 * _descriptions and _types. With setContext the items are read from those arrays; without it the
 * playlist is an item-less description for the playlist manager to expand.
 */
final class PlaylistBuilder {
    /**
     * The owner supplies only the application label used as the title.
     */
    private final Context owner;
    /**
     * Null means build returns a playlist with no items.
     */
    private Context context;
    private String path = "";
    private PlaylistRefreshMode refreshMode = PlaylistRefreshMode.MANUAL;
    private PlaylistOrder order = PlaylistOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String className = "";

    PlaylistBuilder(Context context) {
        this.owner = context;
    }

    final PlaylistBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    final PlaylistBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    final PlaylistBuilder setRefreshMode(PlaylistRefreshMode mode) {
        this.refreshMode = mode;
        return this;
    }

    final PlaylistBuilder setOrder(PlaylistOrder order) {
        this.order = order;
        return this;
    }

    final PlaylistBuilder setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    final PlaylistBuilder setEpisodeClass(String className) {
        this.className = className;
        return this;
    }

    /** Null when the items are asked for and the folder's track files array does not exist. */
    final Playlist build() {
        String title = owner.getApplicationInfo().loadLabel(owner.getPackageManager()).toString();
        Playlist p;
        if (context != null) {
            String folder = PlaylistExpander.folderOf(path);
            // A missing array is passed as null; the four array names are the folder plus
            // "_track_files", "_track_titles", "_track_descriptions" and "_track_types".
            p = new PlaylistExpander(path, title).tracks(array(folder + "_track_files"), array(folder + "_track_titles"),
                    array(folder + "_track_descriptions"), array(folder + "_track_types")).expand();
            // A null from expand is passed on, and none of the settings below are applied.
            if (p == null) {
                return null;
            }
        } else {
            p = new Playlist();
            p.id = path;
            p.title = title;
            p.folder = PlaylistExpander.folderOf(path);
        }
        p.className = className;
        p.refreshMode = refreshMode;
        p.order = order;
        p.repeatMode = repeatMode;
        return p;
    }

    private String[] array(String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "array", context.getPackageName());
        // getIdentifier returns 0 when no such array exists, which becomes null here.
        return id != 0 ? res.getStringArray(id) : null;
    }
}
