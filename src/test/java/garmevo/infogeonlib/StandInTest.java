package garmevo.infogeonlib;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.nio.file.Path;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** Runs the app against the stand-in server, with AsyncTasks run when settle() is called. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected PausedExecutorService executor;

    @Before
    public void startStandInAndPauseAsyncTasks() throws Exception {
        StandInServer.start(Path.of("target/stand-in-s3"));
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("infogeon", 0);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the view, then runs the background work it started and what that posts back. */
    protected void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            executor.runAll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity opened, waiting a while for one opened from another thread. */
    protected static Intent nextScreen(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was opened", next);
        return next;
    }

    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
