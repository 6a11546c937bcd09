/*
 * Checks which reports the notification service flags as pending. Each test writes rows straight
 * into the reports, report_schedule and webform_report tables, runs the service's work once, then
 * reads the notifications Robolectric recorded. Going by the expectations, a report is pending
 * when its status is "1", its schedule spans now, and its newest submission, if any, predates the
 * schedule start.
 */
package garmevo.infogeonlib.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import garmevo.infogeonlib.Activity.HomePageActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Context context;
    private InfogeonDatabaseHandler db;
    /**
     * Unix seconds, fixed once per test instance; every schedule and submission time is an offset
     * from it, so now - 3600 is an hour ago.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new InfogeonDatabaseHandler(context);
    }

    /**
     * reports and report_schedule get positional values with no column list, so each must have
     * exactly three columns in this order. Each submittedOn time adds one submitted webform_report
     * row, and passing none leaves the report unsubmitted.
     */
    private void report(int rid, String title, String status, long start, long end, long... submittedOn) {
        db.getWritableDatabase().execSQL("INSERT INTO reports VALUES (?, ?, ?)", new Object[]{rid, title, status});
        db.getWritableDatabase().execSQL("INSERT INTO report_schedule VALUES (?, ?, ?)", new Object[]{rid, start, end});
        for (long time : submittedOn) {
            db.getWritableDatabase().execSQL("INSERT INTO webform_report (rid, status, is_submitted, submitted_on)"
                    + " VALUES (?, '1', '1', ?)", new Object[]{rid, time});
        }
    }

    private NotificationManager postPendingReports() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onHandleWork(new Intent());
        // Runs the main-looper tasks due within 300 ms of simulated time, so notifications the
        // service posts from there exist before the manager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void homeScreenStartsTheServiceWhichNotifiesEachPendingReport() {
        report(1, "Daily check", "1", now - 3600, now + 3600);
        // Its only submission, two hours ago, predates the start an hour ago, so it is still
        // pending.
        report(2, "Weekly audit", "1", now - 3600, now + 3600, now - 7200);
        // The schedule ended an hour ago, so there is no notification.
        report(3, "Closed survey", "1", now - 7200, now - 3600);
        // Submitted a minute ago inside the open schedule, so it is not pending.
        report(4, "Site visit", "1", now - 3600, now + 3600, now - 60);
        Robolectric.buildActivity(HomePageActivity.class).setup();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(3));

        NotificationManager manager = postPendingReports();
        // Only reports 1 and 2. getNotification looks a notification up by its id, not its
        // position, so the service must post Daily check as id 0 and Weekly audit as id 1.
        assertEquals(2, shadowOf(manager).size());
        assertEquals("Daily check is pending.", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Weekly audit is pending.", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("22", shadowOf(manager).getNotification(0).getChannelId());
        assertNotNull(manager.getNotificationChannel("22"));
    }

    @Test
    public void onlyActiveReportsCountAndTheNewestSubmissionDecides() {
        // Status "0" alone keeps this report out, since its schedule is open and it has no
        // submission.
        report(1, "Inactive form", "0", now - 3600, now + 3600);
        // The older submission lies before the schedule, the newest inside it.
        report(2, "Checked form", "1", now - 3600, now + 3600, now - 7200, now - 60);
        // The newest submission lies before the schedule, so the open schedule still counts.
        report(3, "Open form", "1", now - 3600, now + 3600, now - 60 - 86400, now - 7200);
        NotificationManager manager = postPendingReports();
        assertEquals(1, shadowOf(manager).size());
        assertTrue(shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Open form"));
    }
}
