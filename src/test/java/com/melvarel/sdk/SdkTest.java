/*
 * Shared base for the SDK tests. It keeps one platform server for the whole run and records the
 * mutable statics of MelvarelSdk and Plot before the first test. After each test it waits for a
 * pending token send, writes those statics back and resets the singleton's instance fields from a
 * new MelvarelSdk. Tests read the server's recorded requests through received, body and
 * eventTypes, and drive the looper with await until background work shows its effect. restart and
 * freshStart build on resetSdk to start the app again with kept or cleared preferences.
 */
package com.melvarel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import com.plotprojects.retail.android.Plot;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.PlatformServer;

/**
 * Base of the Robolectric tests: the platform's server stand-in listens where the app's settings
 * point (port 8099), a network with internet is present, and the SDK's process-wide state is put
 * back as it was before the first start once each test ends, so every test starts the app anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Static, so that one server, started once, serves every test class.
     */
    public static PlatformServer server;
    /**
     * Values of the non-final statics of MelvarelSdk and Plot as captured before the first test
     * changed them.
     */
    private static final Map<Field, Object> initialState = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // BeforeClass runs for each subclass; the null check limits the capture and the server
        // start to the first.
        if (server == null) {
            // Setting the sdk.log system property turns on the SDK's logging and sends
            // Robolectric's log to standard output.
            MelvarelSdk.sdkEnabled = Boolean.getBoolean("sdk.log");
            ShadowLog.stream = MelvarelSdk.sdkEnabled ? System.out : null;
            for (Class<?> type : new Class<?>[]{MelvarelSdk.class, Plot.class}) {
                for (Field field : type.getDeclaredFields()) {
                    // Final statics are skipped, so a final collection keeps whatever entries the
                    // tests put in it.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        initialState.put(field, field.get(null));
                    }
                }
            }
            // Port 8099 is where the tests' URLs, such as those of served files, point.
            server = new PlatformServer("loyalty-program", "loyalty-program-api-key", "legacy-key").start(8099);
        }
    }

    @Before
    public void resetServer() {
        // Each test starts from the same server key, empty in-app lists and no recorded requests.
        server.setSecurityKey("");
        server.setInAppData("[]", "[]");
        server.clear();
    }

    @After
    public void resetSdk() throws Exception {
        // a push token still being sent is answered within its own test
        await(() -> !MelvarelSdk.getInstance().sendingToken
                && (MelvarelSdk.registrationId.isEmpty() || new PreferencesStore().getString(app(), "SMTokenSent").equals("true")));
        // Restored only after the wait, so a running token send does not see its state reset part
        // way through.
        for (Map.Entry<Field, Object> entry : initialState.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // The singleton returned by getInstance() is kept; its non-static, non-final fields take
        // the values a new MelvarelSdk starts with, and its final fields keep theirs.
        MelvarelSdk fresh = new MelvarelSdk();
        for (Field field : MelvarelSdk.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(MelvarelSdk.getInstance(), field.get(fresh));
            }
        }
        // Huawei services count as missing again unless the next test sets the property.
        System.clearProperty("hms.available");
        // The connectivity flag is static and would otherwise outlive the test.
        setOnline(true);
        // Drops the WorkManager instance so the next start creates its own.
        WorkManagerImpl.setDelegate(null);
    }

    /** Starts the app again in a new process: the SDK's state is lost, its stored data kept. */
    public void restart() throws Exception {
        resetSdk();
        app().onCreate();
    }

    /** Lets the app's own start finish, then starts it again as on a new install, with the given setting. */
    public void freshStart(Runnable setting) throws Exception {
        // Lets the running start's registration finish so it cannot write after the reset.
        awaitRegistered();
        resetSdk();
        // commit writes synchronously, so the new start reads empty preferences.
        app().getSharedPreferences("MelvarelSDK", 0).edit().clear().commit();
        server.clear();
        // Applied before onCreate so the start sees it, as
        // huaweiServicesGiveTheTokenWhenGoogleIsMissing does with hms.available.
        setting.run();
        app().onCreate();
    }

    /** The SetInfo calls and events the server received whose path ends with the given end. */
    public static List<Map<String, Object>> received(String method, String pathEnd) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> request : server.getReceived()) {
            // Matching only the path's end lets callers pass a device id such as uniqueId() to
            // find its PUTs.
            if (request.get("method").equals(method) && ((String) request.get("path")).endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The body of a request the server received. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> body(Map<String, Object> request) {
        return (Map<String, Object>) request.get("body");
    }

    /** The types of the events the server received, in order. */
    public static List<String> eventTypes() {
        List<String> types = new ArrayList<>();
        for (Map<String, Object> event : received("POST", "/events")) {
            types.add((String) body(event).get("type"));
        }
        return types;
    }

    /** A PNG image of the given size that the server serves under /files/name. */
    public static void serveImage(String name, int width, int height) throws IOException {
        // A new temporary folder on each call, holding just this file.
        Path files = Files.createTempDirectory("files");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // A black RGB image of the requested size, encoded as PNG in memory.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", image);
        Files.write(files.resolve(name), image.toByteArray());
        server.setFiles(files);
    }

    public static String uniqueId() {
        // Empty while SMUniqueID is absent; awaitRegistered waits for it to be set.
        return app().getSharedPreferences("MelvarelSDK", 0).getString("SMUniqueID", "");
    }

    /** Waits until the app's device is registered on the server. */
    public static void awaitRegistered() {
        await(() -> !uniqueId().isEmpty());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts the device online (true) or offline. */
    public static void setOnline(boolean online) {
        ShadowNetworkedConnectivityManager.offline = !online;
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is checked only after the condition, so one more pass still runs after
        // twenty seconds before the test fails.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs posted main-thread work, such as broadcast deliveries, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // Gives background threads time between looper passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
