/*
 * These tests check the shell shared by the list and episode screens: action bar titles, the About
 * dialog, the Preferences screen feeding the play mode, and home/up navigation. openEpisode
 * launches the list, taps a row, and starts the episode with the exact intent the list produced.
 * It keeps both screens in fields, so a test can go back to the list or drive the episode's
 * lifecycle.
 */
package com.mivorio.dev86290.app221258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app shell: titles, About, Preferences and home/up, through the two podcast screens. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private Podcast3026 list;
    private ActivityController<Podcast3026_Episode> controller;

    private Podcast3026_Episode openEpisode(int row) {
        list = AppHost.launch(Podcast3026.class).get();
        // No row view is passed. Only the position and id are given to the list's click handling.
        list.getListView().performItemClick(null, row, row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        controller = AppHost.launch(Podcast3026_Episode.class, intent);
        return controller.get();
    }

    @Test
    public void titlesComeFromActivityClasses() {
        Podcast3026_Episode episode = openEpisode(1);
        String title = list.getString(R.string.podcast3026_title);
        assertEquals(title, list.getSupportActionBar().getTitle());
        assertEquals(title, episode.getSupportActionBar().getTitle());
    }

    @Test
    public void aboutFromMenuShowsVersion() {
        Podcast3026 podcast = AppHost.launch(Podcast3026.class).get();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(podcast).clickMenuItem(R.id.about));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView version = dialog.findViewById(R.id.app_version);
        assertEquals("Version 1.0", version.getText().toString());
    }

    @Test
    public void preferencesChangeThePlayMode() {
        Podcast3026_Episode episode = openEpisode(1);
        // The episode starts in STREAM mode before any preference is changed.
        assertEquals(PlaybackMode.STREAM, episode.playMode);
        assertTrue(shadowOf(episode).clickMenuItem(R.id.preferences));
        Intent intent = shadowOf(episode).getNextStartedActivity();
        PodcastPreferences preferences = AppHost.launch(PodcastPreferences.class, intent).get();
        ListPreference mode = (ListPreference) preferences.findPreference("playback_mode");
        // Position 0 on the preference screen is expected to be the playback_mode list, and
        // tapping it opens its choice dialog.
        preferences.getPreferenceScreen().onItemClick(null, null, 0, 0);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the choice whose summary reads "Download and play".
        shadowOf(choices).clickOnItem(1);
        // the choice posts the dialog's dismiss on its unattached window; do what that post does
        choices.dismiss();
        AppHost.settle();
        assertEquals("Download and play", mode.getSummary().toString());
        // The episode's play mode is only expected to change after it goes through restart, start
        // and resume again.
        controller.pause().stop().restart().start().resume();
        assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, episode.playMode);
    }

    @Test
    public void homeReturnsToTheList() {
        Podcast3026_Episode episode = openEpisode(2);
        assertTrue(shadowOf(episode).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(episode).getNextStartedActivity();
        assertNotNull(up);
        assertEquals(Podcast3026.class.getName(), up.getComponent().getClassName());
        // Home starts the list screen and also finishes the episode.
        assertTrue(episode.isFinishing());
    }
}
