/*
 * Shows the podcast settings from an XML resource and exposes the stored playback mode to other
 * code as a PlaybackMode value.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast settings screen: how Play starts an episode that is not downloaded yet.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
    /**
     * Shared preferences key under which getPlaybackMode reads the chosen mode.
     */
    static final String KEY_PLAYBACK_MODE = "playback_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /**
     * The chosen mode, STREAM until the user picks another one.
     */
    static PlaybackMode getPlaybackMode(Context context) {
        // The stored string must be the exact name of a PlaybackMode constant for valueOf to map
        // it back, and STREAM.name() is used when nothing is stored.
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name());
        return PlaybackMode.valueOf(value);
    }
}
