package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.internal.ads.SdkUtils;

import app.garrevo.network.EndpointConfig;
import app.garrevo.network.RequestManager;
import app.push.sdk.lib.core.db.EventDatabase;
import app.push.sdk.lib.core.prefs.AppPrefs;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.PushService;

/**
 * The SDK as the app starts it, pointed at the push-service stand-in; the SDK's singletons of an
 * earlier test are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected Application app;
    protected AppPrefs prefs;
    protected PushService service;

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.instance;
        service = PushService.get();
        // before Endpoints is first read, which keeps the address it is given
        service.pointAt(prefs);
        if (EventDatabase.helper != null) {
            EventDatabase.helper.close();
        }
        EventDatabase.helper = null;
        EventDatabase.batchSize = 50L;
        SdkUtils.taskQueue = null;
        RequestManager.instance = null;
        EndpointConfig.instance = null;
        service.initiated.clear();
        service.events.clear();
        service.logs.clear();
        EventDatabase.init(app);
    }

    /** Runs the main looper until done holds, 10 s at most. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        boolean held = false;
        for (int i = 0; i < 500 && !(held = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(held);
    }
}
