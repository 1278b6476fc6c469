/*
 * Collects a playlist's header fields and its parallel track arrays through chained setters, then
 * expand() turns them into a Playlist with one built AudioItem per url. The arrays are kept by
 * reference, so changes the caller makes to them before expand() show up in the result. The
 * volatile state lets cancel() from another thread stop expand() at the next item. After a cancel,
 * every later expand() returns null. Once an expansion reaches DONE, a cancel() has no effect.
 */
package com.mivorio.dev86290.app221258;

/**
 * Fills a playlist from parallel arrays of track urls, titles, descriptions and types, as read
 * from the playlist resources. The id is the playlist path; its folder part is the folder of
 * the asset items.
 */
final class PlaylistExpander {
    private final String id;
    private final String title;
    /**
     * description, image and date start as "", so a playlist built without their setters carries
     * "" and not null.
     */
    private String description = "";
    private String image = "";
    private String date = "";
    private int flags;
    private String[] urls;
    private String[] titles;
    private String[] descriptions;
    private String[] types;
    /**
     * Volatile so that a cancel() made on another thread is seen by the per-item check inside
     * expand()'s loop.
     */
    private volatile TaskState state = TaskState.PENDING;

    PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** The part of a playlist path before its last "/", or "" when there is none. */
    static String folderOf(String path) {
        // Example: "music/rock/list.xml" gives "music/rock", and "list.xml" (no slash) gives "".
        // "/list.xml" also gives "", because a slash at index 0 fails slash > 0.
        int slash = path == null ? -1 : path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : "";
    }

    final PlaylistExpander description(String description) {
        this.description = description;
        return this;
    }

    final PlaylistExpander image(String image) {
        this.image = image;
        return this;
    }

    final PlaylistExpander date(String date) {
        this.date = date;
        return this;
    }

    final PlaylistExpander flags(int flags) {
        this.flags = flags;
        return this;
    }

    final PlaylistExpander tracks(String[] urls, String[] titles, String[] descriptions, String[] types) {
        this.urls = urls;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    /**
     * Builds one item per url. A missing title, description or type is taken as "" (a type of
     * "" is a remote URI). Null when there are no urls or the expander was cancelled.
     */
    final Playlist expand() {
        // With no urls, expand() returns null and leaves the state PENDING, so a later call after
        // tracks() can still run.
        if (state == TaskState.CANCELLED || urls == null) {
            return null;
        }
        state = TaskState.RUNNING;
        Playlist p = new Playlist();
        p.id = id;
        p.title = title;
        p.description = description;
        p.image = image;
        p.date = date;
        p.flags = flags;
        p.folder = folderOf(id);
        // Only urls sets the item count; a shorter titles, descriptions or types array is padded
        // with "" by at().
        for (int i = 0; i < urls.length; i++) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            AudioItemBuilder b = new AudioItemBuilder();
            // The url doubles as the item id, so a url listed twice yields two items with the same
            // id.
            b.id = urls[i];
            b.url = urls[i];
            b.title = at(titles, i);
            b.description = at(descriptions, i);
            // A missing type reaches fromString as "", which matches no constant and so becomes
            // URI.
            b.sourceType = SourceType.fromString(at(types, i));
            p.items.add(b.build());
        }
        // DONE is set only after every item is added, so a cancel() during the loop still wins.
        state = TaskState.DONE;
        return p;
    }

    private static String at(String[] values, int i) {
        // Example: with titles of length 2, at(titles, 3) is "", and a null entry at index 1 also
        // gives "".
        return values != null && i < values.length && values[i] != null ? values[i] : "";
    }

    final boolean isPending() {
        return state == TaskState.PENDING;
    }

    final boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    final boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /** A finished expansion stays done. */
    final void cancel() {
        if (state != TaskState.DONE) {
            state = TaskState.CANCELLED;
        }
    }
}
