/*
 * Holds one source's audio items with the playback position, the player state and the order and
 * repeat settings that advance and previous move that position by. The playlist crosses components
 * as a Parcelable, or is copied from what a PlaylistCache loaded. The id marks the source: the
 * isSame… methods compare ids, while equalsPlaylist compares references.
 */
package com.mivorio.dev86290.app221258;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Random;

/**
 * An ordered list of audio items from one source, with the current index, the player state and
 * the order and repeat mode that decide which item comes next.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();
    /**
     * The generator is static, so all playlists share one shuffle sequence until reset replaces
     * it.
     */
    private static Random random = new Random();

    /**
     * Strings start empty rather than null, so a fresh playlist still parcels.
     */
    String id = "";
    String title = "";
    String description = "";
    String image = "";
    String date = "";
    String folder = "";
    String className = "";
    int flags;
    PlaylistRefreshMode refreshMode = PlaylistRefreshMode.MANUAL;
    PlaylistOrder order = PlaylistOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    ArrayList<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means no item is current.
     */
    int currentIndex = -1;
    PlayerState state = PlayerState.Stopped;

    Playlist() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. An enum name that is no
     * longer a constant makes valueOf throw.
     */
    Playlist(Parcel parcel) {
        id = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        image = parcel.readString();
        date = parcel.readString();
        folder = parcel.readString();
        className = parcel.readString();
        flags = parcel.readInt();
        refreshMode = PlaylistRefreshMode.valueOf(parcel.readString());
        order = PlaylistOrder.valueOf(parcel.readString());
        repeatMode = RepeatMode.valueOf(parcel.readString());
        parcel.readTypedList(items, AudioItem.CREATOR);
        currentIndex = parcel.readInt();
        state = PlayerState.valueOf(parcel.readString());
    }

    /**
     * Takes the playlist that the cache read from its file.
     */
    Playlist(PlaylistCache cache, Context context) {
        // The item list is a new ArrayList holding the same AudioItem objects. state is not
        // copied, so it stays Stopped.
        Playlist p = cache.playlist;
        id = p.id;
        title = p.title;
        description = p.description;
        image = p.image;
        date = p.date;
        folder = p.folder;
        className = p.className;
        flags = p.flags;
        refreshMode = p.refreshMode;
        order = p.order;
        repeatMode = p.repeatMode;
        items = new ArrayList<AudioItem>(p.items);
        currentIndex = p.currentIndex;
    }

    /** Starts a new shuffle sequence. */
    static void reset() {
        random = new Random();
    }

    /**
     * True once the activity has saved its list state, so a saved playlist can be asked for.
     */
    static boolean hasSaved(Context context) {
        // A non-Activity context always gives false.
        return context instanceof Activity
                && ((Activity) context).getPreferences(Context.MODE_PRIVATE).contains("currentTrack");
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getImage() {
        return image;
    }

    public final String getDate() {
        return date;
    }

    public final int getFlags() {
        return flags;
    }

    public final String getFolder() {
        return folder;
    }

    public final String getClassName() {
        return className;
    }

    public final String getClassNameFragment() {
        // "a.b.Episode" gives "Episode"; a name with no dot is returned whole.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public final PlaylistRefreshMode getRefreshMode() {
        return refreshMode;
    }

    public final int size() {
        return items.size();
    }

    public final boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public final AudioItem getItem(int index) {
        // An index out of range gives null, so getCurrentItem is null while currentIndex is -1.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public final String getItemUrl(int index) {
        return isValidIndex(index) ? items.get(index).getUrl() : "";
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * There is no range check; later getters treat a bad index as no item.
     */
    public final void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public final AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public final int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // The first match wins when the list holds duplicates.
            if (items.get(i).isSameItem(item)) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfUrl(String url) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    public final PlayerState getState() {
        return state;
    }

    public final void setState(PlayerState state) {
        this.state = state;
    }

    public final RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public final void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public final PlaylistOrder getOrder() {
        return order;
    }

    public final void setOrder(PlaylistOrder order) {
        this.order = order;
    }

    /**
     * Moves to the next item per order and repeat mode. At the end of a track ONE_TRACK stays on
     * the item; past the last item only ALL_TRACKS wraps. False when there is no next item.
     */
    public final boolean advance(TrackAdvanceMode mode) {
        int size = items.size();
        if (size == 0) {
            return false;
        }
        // Only an automatic advance repeats the track; a manual skip still moves on.
        if (mode == TrackAdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        int next;
        if (order == PlaylistOrder.SHUFFLE) {
            // A shuffle can pick the current item again and never ends, whatever the repeat mode.
            next = random.nextInt(size);
        } else {
            // From -1 this starts at 0. With size 3 at index 2, OFF stops and ALL_TRACKS wraps to
            // 0.
            next = currentIndex + 1;
            if (next >= size) {
                if (repeatMode != RepeatMode.ALL_TRACKS) {
                    return false;
                }
                next = 0;
            }
        }
        currentIndex = next;
        return true;
    }

    /**
     * Moves to the previous item. Before the first item only ALL_TRACKS wraps to the last one.
     */
    public final boolean previous() {
        int size = items.size();
        // Order is ignored here, so in shuffle this still steps back by one.
        int prev = currentIndex - 1;
        if (prev < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS || size == 0) {
                return false;
            }
            // With ALL_TRACKS and 4 items, index 0 (or -1) moves to 3.
            prev = size - 1;
        }
        currentIndex = prev;
        return true;
    }

    public final boolean isCurrentIndex(int index) {
        // -1 never counts as current, even when currentIndex is -1.
        return index != -1 && index == currentIndex;
    }

    public final boolean isCurrent(int index) {
        return isCurrentIndex(index);
    }

    /** Playlists from the same source share an id. */
    public final boolean isSamePlaylist(String playlistId) {
        // A null id never matches.
        return playlistId != null && playlistId.equals(id);
    }

    public final boolean isSameSource(Playlist other) {
        return other != null && isSamePlaylist(other.id);
    }

    public final boolean isSameAs(Playlist other) {
        return isSameSource(other);
    }

    public final boolean matches(Playlist other) {
        return isSameSource(other);
    }

    /**
     * The very same playlist. One built anew from the same source, even with the same items, is
     * another playlist: its current index still has to be looked up again.
     */
    public final boolean equalsPlaylist(Playlist other) {
        return other == this;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(image);
        parcel.writeString(date);
        parcel.writeString(folder);
        parcel.writeString(className);
        // The flags parameter hides the field, so this. is needed to write the playlist's own
        // flags.
        parcel.writeInt(this.flags);
        parcel.writeString(refreshMode.name());
        parcel.writeString(order.name());
        parcel.writeString(repeatMode.name());
        parcel.writeTypedList(items);
        parcel.writeInt(currentIndex);
        parcel.writeString(state.name());
    }
}
