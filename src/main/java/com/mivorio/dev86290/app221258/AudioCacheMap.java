/*
 * Keeps two URL-keyed maps: items holds a CacheItem (id, path, status, pinned flag) and progress
 * holds a playback position. CacheItems are never changed in place; each change goes through edit
 * and a CacheItemBuilder, and the rebuilt item replaces the old one. Every accessor locks on the
 * map. setStatus alone calls the listener, and it does so after releasing the lock. The Parcel
 * form and the file form each list the item count, the items, then the progress count and the
 * pairs, and reader and writer must keep the same field order.
 */
package com.mivorio.dev86290.app221258;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: a CacheItem for each url, plus the playback progress (ms) kept for each url.
 * Status changes go to the listener. It travels between the service and the saver/loader as a
 * Parcelable, and is stored in a file by write / AudioCacheMap(DataInputStream).
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
    /**
     * One shared instance, so anything stored through it is visible to every holder of
     * DEFAULT_CACHE.
     */
    static final AudioCacheMap DEFAULT_CACHE = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel parcel) {
            return new AudioCacheMap(parcel);
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private final HashMap<String, Integer> progress = new HashMap<String, Integer>();
    /**
     * The listener is neither parcelled nor written to file, so a copy made either way starts with
     * no listener.
     */
    private CacheListener listener;

    AudioCacheMap() {
    }

    AudioCacheMap(Parcel parcel) {
        // The order must mirror writeToParcel: the item count, then key and item pairs, then the
        // progress count, then key and position pairs.
        for (int i = parcel.readInt(); i > 0; i--) {
            items.put(parcel.readString(), new CacheItem(parcel));
        }
        for (int i = parcel.readInt(); i > 0; i--) {
            progress.put(parcel.readString(), Integer.valueOf(parcel.readInt()));
        }
    }

    AudioCacheMap(DataInputStream in) throws IOException {
        // Each item is read in the order write emits it: url, id, path, status name, pinned flag.
        for (int i = in.readInt(); i > 0; i--) {
            CacheItemBuilder builder = new CacheItemBuilder();
            String url = in.readUTF();
            builder.id = in.readInt();
            // A path saved as "" comes back as "" rather than null; getFilePath returns "" for
            // both.
            builder.path = in.readUTF();
            builder.state = DownloadStatus.valueOf(in.readUTF());
            builder.pinned = in.readBoolean();
            items.put(url, builder.build());
        }
        for (int i = in.readInt(); i > 0; i--) {
            progress.put(in.readUTF(), Integer.valueOf(in.readInt()));
        }
    }

    /**
     * Holding the lock keeps the written counts equal to the entries iterated after them.
     */
    final synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeInt(item.id);
            // writeUTF cannot take null, so a missing path is stored as "".
            out.writeUTF(item.path != null ? item.path : "");
            out.writeUTF(item.getStatus().name());
            out.writeBoolean(item.pinned);
        }
        out.writeInt(progress.size());
        for (Map.Entry<String, Integer> entry : progress.entrySet()) {
            out.writeUTF(entry.getKey());
            out.writeInt(entry.getValue().intValue());
        }
    }

    @Override
    public final synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
        dest.writeInt(progress.size());
        for (Map.Entry<String, Integer> entry : progress.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue().intValue());
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /** The item for the url, created (status NONE) when missing, changed through a builder. */
    private CacheItemBuilder edit(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            CacheItemBuilder builder = new CacheItemBuilder();
            // edit never stores anything; callers put the built item back, and that is how a new
            // url becomes an entry. Its id is the entry count plus one, so with 3 entries a new
            // item gets id 4.
            builder.id = items.size() + 1;
            builder.state = DownloadStatus.NONE;
            return builder;
        }
        return new CacheItemBuilder(item);
    }

    @Override
    public final synchronized void setCached(String uri, boolean cached) {
        // Marking a url that has no entry creates one with status NONE.
        CacheItemBuilder builder = edit(uri);
        builder.pinned = cached;
        items.put(uri, builder.build());
    }

    @Override
    public final synchronized boolean isCached(String uri) {
        // An unknown url is answered from CacheItem.empty() instead of from null.
        return getItem(uri).isCached();
    }

    @Override
    public final synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public final synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final synchronized void setProgress(String uri, int position) {
        progress.put(uri, Integer.valueOf(position));
    }

    /**
     * Not locked as a whole: each step locks on its own, so another thread can see the new
     * progress before the new status.
     */
    @Override
    public final void setStatus(String uri, int position, DownloadStatus status) {
        setProgress(uri, position);
        setStatus(uri, status);
    }

    @Override
    public final synchronized int getProgress(String uri) {
        Integer position = progress.get(uri);
        // -1 means no saved position, which keeps it apart from a real position of 0.
        return position != null ? position.intValue() : -1;
    }

    @Override
    public final void setStatus(String uri, DownloadStatus status) {
        CacheListener listener;
        synchronized (this) {
            CacheItemBuilder builder = edit(uri);
            // Notifies when the status differs or the url is new; for example, setting NONE on a
            // missing url still notifies, because the entry is created.
            boolean changed = builder.state != status || !items.containsKey(uri);
            builder.state = status;
            items.put(uri, builder.build());
            // The listener is copied under the lock and called after it is released, so the
            // callback never runs while holding the map's lock.
            listener = changed ? this.listener : null;
        }
        if (listener != null) {
            listener.onStateChanged(uri, status);
        }
    }

    @Override
    public final synchronized DownloadStatus getStatus(String uri) {
        return getItem(uri).getStatus();
    }

    @Override
    public final synchronized void setFilePath(String uri, String fileName) {
        CacheItemBuilder builder = edit(uri);
        builder.path = fileName;
        items.put(uri, builder.build());
    }

    @Override
    public final synchronized String getFilePath(String uri) {
        String path = getItem(uri).getPath();
        return path != null ? path : "";
    }

    @Override
    public final String getFileName(String uri) {
        String path = getFilePath(uri);
        // Keeps only the last path segment, so "/a/b/3_x.mp3" gives "3_x.mp3".
        return path.length() > 0 ? new File(path).getName() : "";
    }

    /** A file in the cache directory, named after the url, that does not exist yet. */
    @Override
    public final synchronized String generateFilePath(String uri) {
        // The name comes from the url's last segment, and the counter starts at the entry count
        // and climbs until no such file exists. For example, with 2 entries and 2_ep.mp3 already
        // present, the result is 3_ep.mp3. Nothing is created or recorded, so two calls made
        // before any file is written return the same path.
        String name = URLUtil.guessFileName(uri, null, null);
        int n = items.size();
        File file;
        do {
            file = new File(getCacheDirectory(), n++ + "_" + name);
        } while (file.exists());
        return file.getAbsolutePath();
    }

    /** The app's external cache directory (Context.getExternalCacheDir()'s place). */
    @Override
    public final String getCacheDirectory() {
        // The path is built as text only; it is neither checked for existence nor created.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.mivorio.dev86290.app221258/cache";
    }

    @Override
    public final synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }
}
