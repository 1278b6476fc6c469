/*
 * Works through each intent on IntentService's worker thread. It resolves the item to a file
 * (copying it when it is not local), replaces any MediaStore row for that path with one flagged
 * for the chosen sound type, and sets it as the system default. It always ends by broadcasting
 * RINGTONE_SET or ERROR with the type echoed back.
 */
package com.mivorio.dev86290.app221258;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes an episode the default ringtone, notification or alarm sound: a local file is used as it
 * is, an asset or remote item is copied to external storage first. The file is added to the
 * MediaStore and set through RingtoneManager; RINGTONE_SET or ERROR is broadcast.
 */
public class SetRingtoneService extends IntentService {
    private static final String TAG = "SetRingtoneService";

    public SetRingtoneService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app221258.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev86290.app221258.SetRingtoneService.AUDIO_FOLDER");
        // TYPE_RINGTONE is assumed when the intent gives no type.
        int type = intent.getIntExtra("com.mivorio.dev86290.app221258.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // The action starts as ERROR and changes only when the insert succeeds, so every failure
        // path broadcasts ERROR.
        String action = "com.mivorio.dev86290.app221258.SetRingtoneService.ERROR";
        try {
            File file = getFile(item, folder, type);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
            // Exactly one of the three flags is true, matching the requested type, and the row is
            // never marked as music.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // An existing row for the same path is deleted first, so repeated calls do not leave
            // duplicate MediaStore entries.
            getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
            Uri ringtoneUri = getContentResolver().insert(contentUri, values);
            // A null insert result leaves the action as ERROR and the default sound unchanged.
            if (ringtoneUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtoneUri);
                action = "com.mivorio.dev86290.app221258.SetRingtoneService.RINGTONE_SET";
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Unable to set ringtone", e);
        }
        Intent result = new Intent(action);
        // The default category lets receivers whose filters name it match the broadcast.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev86290.app221258.SetRingtoneService.RINGTONE_TYPE", type);
        sendBroadcast(result);
    }

    /**
     * The item's own file when it is local, else a copy under the folder for the sound type.
     */
    private File getFile(AudioItem item, String folder, int type) throws IOException {
        if (item.isLocalFile()) {
            return new File(Uri.parse(item.getUrl()).getPath());
        }
        // Alarm and notification types go to their public directories, and any other type goes to
        // Ringtones.
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_RINGTONES;
        // A null folder puts the file directly in the type's directory; otherwise it goes in a
        // subfolder with that name.
        File dir = new File(Environment.getExternalStoragePublicDirectory(directory), folder != null ? folder : "");
        dir.mkdirs();
        File file = new File(dir, new File(Uri.parse(item.getUrl()).getPath()).getName());
        // An asset item's url is treated as a path inside the app's assets, and any other item's
        // url is opened over the network.
        InputStream in = item.isAsset() ? getAssets().open(item.getUrl()) : new URL(item.getUrl()).openStream();
        OutputStream out = new FileOutputStream(file);
        try {
            // The bytes are copied in chunks of 8192, writing only the n bytes each read returned.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
