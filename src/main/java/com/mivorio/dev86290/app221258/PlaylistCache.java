/*
 * Saves a playlist to, and loads one from, one JSON document. load reads the whole stream, then
 * parses it into a new Playlist and timestamp. write serializes the playlist with the current
 * time. The volatile state lets another thread cancel a load between reads, and marks it DONE or
 * ERROR when it ends.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes a playlist as a JSON file in the app's files: the playlist fields, its items
 * and the time it was saved.
 */
final class PlaylistCache {
    /**
     * This is volatile so a CANCELLED set on another thread is seen by the read loop.
     */
    volatile TaskState state = TaskState.PENDING;
    /**
     * The timestamp is in milliseconds: set by write, read back by load.
     */
    long timestamp;
    Playlist playlist;

    /** For loading. */
    PlaylistCache() {
    }

    /** For writing the given playlist. */
    PlaylistCache(Playlist playlist) {
        this.playlist = playlist;
    }

    final boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Reads the file into playlist and timestamp. Throws FileNotFoundException when there is no
     * such file, IOException when it can't be read or parsed (state is then ERROR).
     */
    final void load(Context context, String filename) throws IOException {
        // A cancel set before this call is overwritten here.
        state = TaskState.RUNNING;
        String text;
        InputStream in = null;
        try {
            in = context.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Cancellation is checked after each 8 KB read, and the bytes read so far are dropped.
            for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                bytes.write(buffer, 0, n);
            }
            text = bytes.toString("UTF-8");
        } catch (IOException e) {
            // A missing file lands here too, because FileNotFoundException is an IOException, so
            // state is ERROR for it as well.
            state = TaskState.ERROR;
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        // A cancelled load leaves playlist and timestamp untouched and state CANCELLED.
        if (isCancelled()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            Playlist p = new Playlist();
            // getString and getLong fields are required and throw when absent. The opt fields fall
            // back to "" or 0.
            p.id = json.getString("id");
            p.title = json.optString("title");
            p.description = json.optString("description");
            p.image = json.optString("image");
            p.date = json.optString("date");
            p.folder = json.optString("folder");
            p.className = json.optString("className");
            p.flags = json.optInt("flags");
            // An unknown enum name throws IllegalArgumentException, which the catch below turns
            // into an IOException.
            p.refreshMode = PlaylistRefreshMode.valueOf(json.getString("refreshMode"));
            p.order = PlaylistOrder.valueOf(json.getString("order"));
            p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            // An older or hand-made file without currentIndex loads with no current item.
            p.currentIndex = json.optInt("currentIndex", -1);
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                AudioItemBuilder b = new AudioItemBuilder();
                b.id = o.getString("id");
                b.url = o.getString("url");
                b.title = o.optString("title");
                b.sourceType = SourceType.valueOf(o.getString("sourceType"));
                b.artist = o.optString("artist");
                b.album = o.optString("album");
                b.artwork = o.optString("artwork");
                b.duration = o.optInt("duration");
                b.description = o.optString("description");
                b.date = o.optString("date");
                p.items.add(b.build());
            }
            timestamp = json.getLong("timestamp");
            // The playlist is assigned only after every field has parsed, so a bad file leaves the
            // previous playlist in place.
            playlist = p;
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.ERROR;
            throw new IOException("Bad playlist file " + filename, e);
        }
        // Only RUNNING becomes DONE, so a cancel made during parsing still reads as CANCELLED.
        if (state == TaskState.RUNNING) {
            state = TaskState.DONE;
        }
    }

    /** Writes the playlist with the current time as its timestamp. */
    final void write(DataOutputStream out) throws IOException {
        // The timestamp changes even if the write below fails.
        timestamp = System.currentTimeMillis();
        Playlist p = playlist;
        try {
            JSONArray items = new JSONArray();
            for (AudioItem item : p.items) {
                // org.json drops a key whose value is null, so a null id or url writes a file that
                // load rejects.
                items.put(new JSONObject()
                        .put("id", item.id)
                        .put("url", item.url)
                        .put("title", item.title)
                        .put("sourceType", item.sourceType.name())
                        .put("artist", item.artist)
                        .put("album", item.album)
                        .put("artwork", item.artwork)
                        .put("duration", item.duration)
                        .put("description", item.description)
                        .put("date", item.date));
            }
            JSONObject json = new JSONObject()
                    .put("timestamp", timestamp)
                    .put("id", p.id)
                    .put("title", p.title)
                    .put("description", p.description)
                    .put("image", p.image)
                    .put("date", p.date)
                    .put("folder", p.folder)
                    .put("className", p.className)
                    .put("flags", p.flags)
                    .put("refreshMode", p.refreshMode.name())
                    .put("order", p.order.name())
                    .put("repeatMode", p.repeatMode.name())
                    .put("currentIndex", p.currentIndex)
                    .put("items", items);
            // The document is written as raw UTF-8 bytes, matching the decoding in load.
            out.write(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            // Wrapped so callers handle only IOException.
            throw new IOException(e);
        }
    }
}
