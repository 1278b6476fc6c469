/*
 * Lets tests run the app's activities and services on Robolectric the way a device would: launch
 * builds an activity and settles it, settle and advance drive the main looper, and the nested
 * shadows take over ContextImpl, Activity, MediaPlayer and MediaMetadataRetriever. Started and
 * bound services share static maps keyed by service class. controllers() clears these maps
 * whenever RuntimeEnvironment hands out a different Application, so an earlier test's services are
 * forgotten. A start is posted to the main looper and runs on the next settle or advance, and
 * every settle pass destroys services that stopped themselves and hold no binding. Media sources
 * go through open(), so the player's prepare probe and the retriever's tag reading both reach the
 * stub server through the proxy that setUp installs.
 */
package com.mivorio.dev86290.app221258;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.mpatric.mp3agic.BaseException;
import com.mpatric.mp3agic.ID3Wrapper;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2TagFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * The host's part of the app under Robolectric, and nothing more: Robolectric creates activities
 * but neither runs started services nor hands over bound services' binders, and its media classes
 * know no sources. AppHost starts the stub file server as the JVM's HTTP proxy, runs each started
 * or bound service intent on the app's real service (resolved through the manifest's filters, one
 * live instance per service as on a device), lets the shadow MediaPlayer and MediaMetadataRetriever
 * answer from the source itself as a device's decoder does (its ID3 tags; a source the server
 * doesn't have fails), and restores the platform's rule that implicit service intents are refused
 * only from targetSdk 21. The one thing not read from the source is the duration: every source
 * that opens has the host's fixed MEDIA_DURATION_MS. The shadows are named in
 * robolectric.properties, so every test runs on this host.
 */
public final class AppHost {
    /** Duration the shadow MediaPlayer and MediaMetadataRetriever give every source that opens. */
    public static final int MEDIA_DURATION_MS = 90000;

    /**
     * Created on the first setUp and kept for the whole JVM; being static, it is shared by every
     * test class that runs there.
     */
    private static StubServer server;
    /**
     * The Application the three maps below belong to; controllers() compares it with the current
     * one to notice that a new test has begun.
     */
    private static Application liveApp;
    /**
     * One controller per service class, holding the single live instance that starts and binds
     * both reuse until it is destroyed or the Application changes.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Start id of each service's most recent start, compared with the id the service passed to
     * stopSelf.
     */
    private static final Map<Class<?>, Integer> lastStartIds = new HashMap<>();
    /**
     * Which service class each ServiceConnection is bound to; any entry keeps that service from
     * being destroyed by stopSelfStopped.
     */
    private static final Map<ServiceConnection, Class<?>> bindings = new HashMap<>();
    /**
     * Start-id counter shared by all services and not cleared with the maps, so ids keep rising
     * within the JVM; the first start gets 1.
     */
    private static int startId;

    private AppHost() {
    }

    /** Starts the stub server once per JVM and points the app's HTTP and media at the host. */
    public static StubServer setUp() {
        // Only the first call starts the server and installs the proxy; later calls reuse it.
        if (server == null) {
            try {
                // Files are served from the directory named by the stubs.dir system property, or
                // stubs/files relative to the working directory when it is unset; a start failure
                // becomes an unchecked exception so callers need no throws clause.
                server = StubServer.start(Paths.get(System.getProperty("stubs.dir", "stubs/files")));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.useAsProxy();
        }
        // Runs on every call, not just the first: each source the player opens reports
        // MEDIA_DURATION_MS and finishes preparing 100 ms after prepareAsync.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 100));
        return server;
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Creates, starts, resumes and shows the activity, then lets the app settle. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        // setUp comes first so the server and proxy exist before onCreate can make a request.
        setUp();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Settling afterwards lets work that onCreate or onResume posted, or handed to worker
        // threads, finish before the caller looks.
        settle();
        return controller;
    }

    /**
     * Runs the main looper until the app is quiet: nothing posted for a while, so work on the
     * services' worker threads and AsyncTasks has come back too.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A hard cap of 15 s of wall time, so an app that keeps posting cannot hang the test; when
        // it is reached, settle simply returns.
        long deadline = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        // Ends once 300 ms of wall time pass with the main looper idle at every check; tasks found
        // at t=0 and none after that end the loop near t=300.
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 300) {
            if (!main.isIdle()) {
                // idle() runs what is due at the current clock without moving it; any work resets
                // the quiet timer because it may have started more background work.
                main.idle();
                quietSince = System.currentTimeMillis();
            }
            // Checked on every pass, so a service that called stopSelf during the last idle is
            // destroyed before the loop decides the app is quiet.
            stopSelfStopped();
            try {
                // The short sleep gives worker threads wall time to finish and post back to the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and stops settling at once.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Settles until the condition holds: the services' worker threads take their own time. */
    public static void until(BooleanSupplier condition) {
        // Each pass is a full settle, so the condition is checked at least 300 ms apart; after 15
        // s the method returns without failing and leaves the caller's assertion to report it.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle();
        }
    }

    /**
     * Destroys, as a device does, a service that stopped itself after its latest start and has no
     * bound client.
     */
    private static void stopSelfStopped() {
        // Goes through controllers(), so services of an earlier test are dropped rather than
        // destroyed; the explicit iterator lets an entry be removed during the walk.
        for (Iterator<Map.Entry<Class<?>, ServiceController<? extends Service>>> it = controllers().entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Class<?>, ServiceController<? extends Service>> entry = it.next();
            ShadowService shadow = shadowOf(entry.getValue().get());
            // The id given to stopSelf(int); startService resets it to 0 before each start.
            int stopId = shadow.getStopSelfId();
            // A stop counts when nothing is bound and the stop id is 0 or the latest start's id:
            // after starts 3 and 4, stopSelf(3) leaves the service running and stopSelf(4)
            // destroys it.
            if (shadow.isStoppedBySelf() && !bindings.containsValue(entry.getKey())
                    && (stopId == 0 || stopId == lastStartIds.getOrDefault(entry.getKey(), 0))) {
                // Removed from the map before destroy, so service() returns null from here on and
                // the next start builds a new instance.
                it.remove();
                entry.getValue().destroy();
            }
        }
    }

    /** Moves the clock on (delayed posts, media playback) and settles. */
    public static void advance(long millis) {
        // idleFor moves Robolectric's clock and runs what falls due, such as a track's completion
        // or a delayed retry; settle then lets threads react.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** The live instance of a service, or null while nothing has started or bound it. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        // Goes through controllers(), so a service left from an earlier test reads as null.
        ServiceController<? extends Service> controller = controllers().get(cls);
        return controller == null ? null : (T) controller.get();
    }

    private static Map<Class<?>, ServiceController<? extends Service>> controllers() {
        // Robolectric gives each test a new Application, so a changed one means the maps hold the
        // earlier test's services, which are dropped without being destroyed.
        if (liveApp != RuntimeEnvironment.getApplication()) {
            services.clear();
            lastStartIds.clear();
            bindings.clear();
            liveApp = RuntimeEnvironment.getApplication();
        }
        return services;
    }

    /**
     * Maps an intent to the app's service class; null when nothing matches, which makes
     * startService return null and bindService return false.
     */
    static Class<? extends Service> resolve(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        String name = null;
        // An explicit component wins; an implicit intent is matched against the service filters
        // the package manager knows from the manifest.
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info != null && info.serviceInfo != null) {
                name = info.serviceInfo.name;
            }
        }
        try {
            // A class that cannot be loaded gives null, while one that is not a Service subclass
            // makes asSubclass throw ClassCastException.
            return name == null ? null : Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Builds and creates the service on first use, with the intent that first reached it; later
     * calls return the same live instance without creating it again.
     */
    private static ServiceController<? extends Service> controller(Class<? extends Service> cls, Intent intent) {
        ServiceController<? extends Service> controller = controllers().get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            // services is the same map controllers() just checked, so putting into it directly
            // keeps the maps consistent.
            services.put(cls, controller);
        }
        return controller;
    }

    /**
     * Opens a source as a device's decoder reaches it: an http URL through the JVM's proxy settings
     * as they are now (the stub server), else a file path. Throws when the server doesn't have it
     * (404), can't be reached, or the file is missing.
     */
    static InputStream open(String source) throws IOException {
        // The case-insensitive scheme test sends http: and HTTPS: sources to URL, whose stream
        // follows the proxy system properties in force at the call; anything else, such as
        // /sdcard/cache/episode3.mp3, is read as a local path.
        return source.matches("(?i)https?:.*") ? new URL(source).openStream() : Files.newInputStream(Paths.get(source));
    }

    /** Prints what the screen shows: title bar, list or grid rows, and the other texts. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        CharSequence title = activity.getTitle();
        // Sherlock activities show the support action bar's title, which can differ from
        // getTitle(), so that title is used whenever the bar exists.
        if (activity instanceof SherlockActivity && ((SherlockActivity) activity).getSupportActionBar() != null) {
            title = ((SherlockActivity) activity).getSupportActionBar().getTitle();
        } else if (activity instanceof SherlockListActivity && ((SherlockListActivity) activity).getSupportActionBar() != null) {
            title = ((SherlockListActivity) activity).getSupportActionBar().getTitle();
        }
        out.append("[title] ").append(title).append('\n');
        describe(activity.getWindow().getDecorView().findViewById(android.R.id.content), out, "");
        return out.toString();
    }

    private static void describe(View view, StringBuilder out, String indent) {
        // An invisible or gone view is skipped together with all its children, and a missing
        // content view prints nothing.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels and unset fields add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Rows of a list or grid are indented two spaces deeper, under their row header; other
            // groups keep their parent's indent.
            String inner = view instanceof AbsListView ? indent + "  " : indent;
            ViewGroup group = (ViewGroup) view;
            // A list holds only the rows it has laid out, so rows off screen are not printed and
            // row numbers count from the first laid-out child.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (view instanceof AbsListView) {
                    out.append(indent).append("- row ").append(i).append('\n');
                }
                describe(group.getChildAt(i), out, inner);
            }
        }
    }

    /**
     * ContextImpl with the platform's service rules: implicit intents are refused only from
     * targetSdk 21, and started or bound intents reach the app's real services.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class HostContextImpl extends ShadowContextImpl {
        @Implementation
        @Override
        protected void validateServiceIntent(Intent intent) {
            // Below targetSdk 21 the check is skipped, so implicit intents go through.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
                super.validateServiceIntent(intent);
            }
        }

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            // The shadow's own startService still runs so that Robolectric records the intent as
            // it does for any start.
            ComponentName name = super.startService(intent);
            final Class<? extends Service> cls = resolve(intent);
            // An intent that no service matches reports failure with null.
            if (cls == null) {
                return null;
            }
            // Copied so that changes the caller makes to its intent after returning cannot alter
            // what onStartCommand sees.
            final Intent copy = new Intent(intent);
            // Posted rather than run inline, so onCreate and onStartCommand happen on a later
            // main-loop turn after startService has returned, and need a settle or advance to run.
            new Handler(Looper.getMainLooper()).post(() -> {
                ServiceController<? extends Service> controller = controller(cls, copy);
                // A new start cancels an earlier stopSelf: without clearing these shadow fields,
                // the next settle would destroy the service right after this start.
                ReflectionHelpers.setField(shadowOf(controller.get()), "selfStopped", false);
                ReflectionHelpers.setField(shadowOf(controller.get()), "stopSelfId", 0);
                // Recorded before onStartCommand runs, so a stopSelf(id) made during that call is
                // compared with this start.
                lastStartIds.put(cls, ++startId);
                controller.withIntent(copy).startCommand(0, startId);
            });
            // Here a name is always returned, so the caller sees success even when Robolectric's
            // own start gave null.
            return name != null ? name : new ComponentName(RuntimeEnvironment.getApplication(), cls);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            Class<? extends Service> cls = resolve(intent);
            if (cls == null) {
                return false;
            }
            // Binding reuses the instance a start would use, creating it without onStartCommand if
            // nothing has started it.
            Service service = controller(cls, intent).get();
            IBinder binder = service.onBind(intent);
            // onBind runs on each bindService; its binder is registered for this intent so that
            // super.bindService hands it to onServiceConnected.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(service, cls), binder);
            // Recorded before connecting, so stopSelfStopped keeps the service for as long as this
            // connection lives.
            bindings.put(connection, cls);
            return super.bindService(intent, connection, flags);
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            // Dropping the binding lets the next settle destroy the service if it has stopped
            // itself and has no other binding.
            bindings.remove(connection);
            super.unbindService(connection);
        }
    }

    /**
     * The platform's managed dialogs: Robolectric's Activity shadow prepares a showDialog dialog
     * only once and keeps none across recreation; a device prepares it on every show and keeps it.
     */
    @Implements(Activity.class)
    public static class HostActivity extends ShadowActivity {
        @RealObject
        Activity real;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            // reflector with @Direct calls Activity's own implementation past the shadow, so the
            // dialog is prepared and kept by the platform code itself.
            return reflector(PlatformActivity.class, real).showDialog(id, args);
        }

        @Implementation
        @Override
        protected void dismissDialog(int id) {
            reflector(PlatformActivity.class, real).dismissDialog(id);
        }

        @Implementation
        @Override
        protected void removeDialog(int id) {
            reflector(PlatformActivity.class, real).removeDialog(id);
        }

        @ForType(Activity.class)
        interface PlatformActivity {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);

            @Direct
            void removeDialog(int id);
        }
    }

    /**
     * MediaPlayer that, like a device, takes any source in setDataSource but prepares only one it
     * can open: preparing an http source the server doesn't have, or can't reach, ends in an error
     * event on the player's error callback.
     */
    @Implements(MediaPlayer.class)
    public static class HostMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void prepareAsync() {
            // The shadow keeps the source in a DataSource whose dataSource field holds the string;
            // with no source set the string is empty and the probe is skipped.
            String source = getDataSource() == null ? "" : ReflectionHelpers.getField(getDataSource(), "dataSource");
            try {
                // Only http sources are probed; paths and descriptors go straight to the shadow's
                // normal preparation.
                if (source.matches("(?i)https?:.*")) {
                    // Opening and closing the stream is enough to learn whether the server has the
                    // source.
                    open(source).close();
                }
            } catch (IOException e) {
                // Enters PREPARING as a real prepareAsync would, then reports the error after the
                // usual preparation delay (100 ms from setUp); returning here means no preparation
                // is queued.
                setState(State.PREPARING);
                // MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO (-1004), as a device reports it
                postEventDelayed((mp, shadow) -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004),
                        getMediaInfo().getPreparationDelay());
                return;
            }
            // Reachable sources prepare normally and report prepared after the same delay.
            super.prepareAsync();
        }
    }

    /**
     * MediaMetadataRetriever that, like a device's decoder, answers from the source itself: the ID3
     * tags (title, artist, album, year) of the URL, path or descriptor the app hands it, and the
     * host's fixed duration. A source without a tag gives no tags; one that can't be opened fails
     * setDataSource as on a device.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class HostMetadataRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Answers for the last source read on this retriever, keyed by METADATA_KEY constants;
         * empty until a source has been read.
         */
        private final Map<Integer, String> tags = new HashMap<>();

        @Implementation
        @Override
        protected void setDataSource(String path) {
            // A plain path takes the same route with no headers, and headers are ignored in any
            // case.
            setDataSource(path, null);
        }

        @Implementation
        @Override
        protected void setDataSource(String uri, Map<String, String> headers) {
            // The whole source is read into memory, so tag lookup works the same on files and on
            // stub server responses.
            try (InputStream in = open(uri)) {
                readTags(in.readAllBytes());
            } catch (IOException e) {
                // A missing or unreadable source surfaces as IllegalArgumentException, and the
                // earlier tags stay because readTags did not run.
                throw new IllegalArgumentException("setDataSource failed: " + uri, e);
            }
        }

        @Implementation
        @Override
        protected void setDataSource(FileDescriptor fd, long offset, long length) {
            try {
                // Read in place: the descriptor is the app's and stays open.
                FileChannel channel = new FileInputStream(fd).getChannel();
                // Reads at most length bytes, cut short at the file's end: length 5000 from offset
                // 1000 in a 3000-byte file reads 2000.
                ByteBuffer bytes = ByteBuffer.allocate((int) Math.min(length, channel.size() - offset));
                // Positional reads leave the channel's own position untouched and stop at end of
                // file or when a read returns nothing.
                while (bytes.hasRemaining() && channel.read(bytes, offset + bytes.position()) > 0) {
                    // until the part is read
                }
                readTags(bytes.array());
            } catch (IOException e) {
                throw new IllegalArgumentException("setDataSource failed", e);
            }
        }

        private void readTags(byte[] bytes) {
            // Either tag may be absent; a missing one stays null and ID3Wrapper takes its fields
            // from the other.
            ID3v2 v2 = null;
            ID3v1 v1 = null;
            try {
                v2 = ID3v2TagFactory.createTag(bytes);
            } catch (BaseException e) {
                // no ID3v2 tag
            }
            try {
                // ID3v1 sits in the last TAG_LENGTH bytes; Math.max keeps the range valid when the
                // source is shorter than that.
                v1 = new ID3v1Tag(Arrays.copyOfRange(bytes, Math.max(0, bytes.length - ID3v1Tag.TAG_LENGTH), bytes.length));
            } catch (BaseException e) {
                // no ID3v1 tag
            }
            ID3Wrapper id3 = new ID3Wrapper(v1, v2);
            // Cleared first so that a second setDataSource does not keep tags from the earlier
            // source.
            tags.clear();
            tags.put(MediaMetadataRetriever.METADATA_KEY_TITLE, id3.getTitle());
            tags.put(MediaMetadataRetriever.METADATA_KEY_ARTIST, id3.getArtist());
            tags.put(MediaMetadataRetriever.METADATA_KEY_ALBUM, id3.getAlbum());
            tags.put(MediaMetadataRetriever.METADATA_KEY_YEAR, id3.getYear());
            // Missing or empty values are removed, so extractMetadata gives null for them, just as
            // for a key the source lacks.
            tags.values().removeIf(value -> value == null || value.isEmpty());
            // Added after the filter, so every source that was read has a duration even when it
            // has no tags.
            tags.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(MEDIA_DURATION_MS));
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            // Any key that was not stored, including ones readTags does not set, yields null.
            return tags.get(keyCode);
        }
    }
}
