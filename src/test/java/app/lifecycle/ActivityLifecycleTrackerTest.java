/*
 * Checks that ActivityLifecycleTracker debounces activity transitions for listeners added to its
 * shared instance. The first resume of MainActivity gives one onForeground. onBackground comes
 * only after the app stays paused long enough, so a pause undone within 400 ms reports nothing.
 */
package app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valrotro.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {

    @Test
    public void aResumeAndAPauseOver500msGiveOneForegroundAndOneBackground() {
        List<String> events = new ArrayList<>();
        ActivityLifecycleTracker.instance.listeners.add(new ActivityLifecycleTracker.Listener() {
            @Override
            public void onForeground(Activity activity) {
                events.add("foreground");
            }

            @Override
            public void onBackground() {
                events.add("background");
            }
        });
        // The first pause is undone by a resume after 400 ms, so no background is reported. After
        // the second pause, 600 ms passes, more than the 500 ms the test name gives, and exactly
        // one background follows.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        app.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        app.resume().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(List.of("foreground", "background"), events);
    }
}
