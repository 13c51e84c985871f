package com.eltevio.radio.mobile.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.eltevio.radio.mobile.android.activity.MainActivity;
import com.eltevio.radio.mobile.android.activity.RadioActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric, which the device and the network give a real app: the
 * radio web service (stubs/server) served on this machine, the media the platform player knows,
 * mounted external storage, and the app's services run as Android runs them.
 */
public final class Device {

    /** Live streams play on; a file lasts as long as its bytes at 128 kbit/s. */
    private static final int STREAM_DURATION = 24 * 3600 * 1000;

    /**
     * The web service, and the bodies it serves instead of the files, are kept in the system
     * properties: each Robolectric sandbox loads this class anew, and the port is the JVM's.
     */
    private static final String SERVER = "radio.stub.server";
    private static final String SERVED = "radio.stub.served";

    private Device() {
    }

    public static void setUp() throws Exception {
        Services.clear();
        served().clear();
        if (System.getProperties().get(SERVER) == null) {
            Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_radios_url));
            HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                File file = new File("stubs/server", path);
                byte[] body = served().containsKey(path) ? served().get(path) : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            server.start();
            System.getProperties().put(SERVER, server);
        }
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            String source = ReflectionHelpers.getField(dataSource, "dataSource");
            File file = new File(source);
            // A missing file cannot be played.
            return file.isFile() || source.startsWith("http") ? new ShadowMediaPlayer.MediaInfo(file.isFile() ? (int) (file.length() * 8 / 128) : STREAM_DURATION, 0) : null;
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> served() {
        return (Map<String, byte[]>) System.getProperties().computeIfAbsent(SERVED, key -> new ConcurrentHashMap<String, byte[]>());
    }

    /** The web service answers the path with this body instead of the file's. */
    public static void serve(String path, String body) {
        served().put(path, body.getBytes());
    }

    /** The web service goes away until the next setUp. */
    public static void stopServing() {
        ((HttpServer) System.getProperties().remove(SERVER)).stop(0);
    }

    /** The web service lists the stations with the first match replaced, and the list is pulled down. */
    public static void refresh(RadioActivity activity, String regex, String replacement) throws Exception {
        String radios = new String(Files.readAllBytes(new File("stubs/server/radios.json").toPath()));
        serve("/radios.json", radios.replaceFirst(regex, replacement));
        activity.onRefresh();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.radiosListWrapper);
        await(() -> !swipe.isRefreshing());
    }

    /** Runs the main looper, while background work goes on, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 200) {
                fail("Timed out");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the app as its launcher does and opens the radio screen that the start screen starts. */
    public static ActivityController<RadioActivity> startApp() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(RadioActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** The names that the rows of the radio list show, top to bottom. */
    public static List<String> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.radiosList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.name));
        }
        return names;
    }

    /** The row of the radio list that shows this name. */
    public static View row(Activity activity, String name) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.radiosList);
        return list.getChildAt(rows(activity).indexOf(name));
    }

    /** Waits until the radio screen's state label reads the text. */
    public static void awaitState(Activity activity, String state) throws InterruptedException {
        await(() -> text(activity.getWindow().getDecorView(), R.id.radio_state).equals(state));
    }

    /** Taps the row of the station and waits until it plays. */
    public static void play(Activity activity, String name) throws InterruptedException {
        row(activity, name).performClick();
        awaitState(activity, name + "  [playing]");
    }

    /** Taps the item of the toolbar's menu. */
    public static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * What Android's activity manager does and Robolectric leaves out: it creates the app's services
     * when they are started or bound, hands each start intent to them, and destroys them once they
     * are unbound and no longer started.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Services extends ShadowContextImpl {

        private static final Map<ComponentName, ServiceController<? extends Service>> sRunning = new HashMap<>();
        private static final Map<ServiceConnection, ComponentName> sConnections = new HashMap<>();
        private static final Set<ComponentName> sStarted = new HashSet<>();

        static void clear() {
            sRunning.clear();
            sConnections.clear();
            sStarted.clear();
        }

        public static <T extends Service> T get(Class<T> serviceClass) {
            ServiceController<?> controller = sRunning.get(new ComponentName(RuntimeEnvironment.getApplication(), serviceClass));
            return controller == null ? null : serviceClass.cast(controller.get());
        }

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            ServiceController<?> controller = run(intent);
            Service service = controller.get();
            sStarted.add(intent.getComponent());
            controller.withIntent(intent).startCommand(0, 0);
            if (shadowOf(service).isStoppedBySelf()) {
                sStarted.remove(intent.getComponent());
                stopIfUnused(intent.getComponent());
            }
            return intent.getComponent();
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            final ComponentName name = intent.getComponent();
            final IBinder binder = run(intent).get().onBind(intent);
            sConnections.put(connection, name);
            new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, binder));
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            ComponentName name = sConnections.remove(connection);
            if (name != null) {
                sRunning.get(name).get().onUnbind(null);
                stopIfUnused(name);
            }
        }

        @SuppressWarnings("unchecked")
        private static ServiceController<?> run(Intent intent) {
            ComponentName name = intent.getComponent();
            if (!sRunning.containsKey(name)) {
                try {
                    Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(name.getClassName());
                    sRunning.put(name, Robolectric.buildService(serviceClass, intent).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return sRunning.get(name);
        }

        private static void stopIfUnused(ComponentName name) {
            if (!sStarted.contains(name) && !sConnections.containsValue(name)) {
                sRunning.remove(name).destroy();
            }
        }
    }
}
