/*
 * Queries the local report database for reports that still have a matching schedule and posts one
 * system notification per such report; tapping any of them opens HomePageActivity. Callers start
 * it through enqueueWork, which hands the intent to the inherited job queue under a fixed job ID;
 * onHandleWork never reads the intent's contents. onHandleWork builds an ordered id-to-message map
 * in periodicToListData, then posts each entry to the Handler, whose runnable calls
 * sendNotification on the Handler's thread. Notification IDs are the map keys, so they restart at
 * 0 on every run.
 */
package garmevo.infogeonlib.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.MyJobIntentService;
import androidx.core.app.NotificationCompat;

import garmevo.infogeonlib.Activity.HomePageActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificationService extends MyJobIntentService {

    /**
     * The same ID goes with every enqueue, so all requests for this service run under one job ID.
     */
    private static final int JOB_ID = 3;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, NotificationService.class, JOB_ID, intent);
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the service, so the
     * posted runnables run there and not on the worker thread that runs onHandleWork.
     */
    Handler handler = new Handler();
    /**
     * The builder and the channel created in sendNotification must use this same ID; otherwise on
     * Android O and later the notification has no channel.
     */
    static final String NOTIFICATION_CHANNEL_ID = "22";

    @Override
    protected void onHandleWork(Intent intent) {
        LinkedHashMap<Integer, String> messageHashMap = periodicToListData();

        for (final Map.Entry<Integer, String> entry : messageHashMap.entrySet()) {
            final int id = entry.getKey();
            final String message = entry.getValue();
            // Each runnable gets the same 300 ms delay from its own post time, so all of them fire
            // at about the same moment, in map order.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendNotification(id, message);
                }
            }, 300);
        }
    }

    // Builds one "pending" message per active report that still has an open schedule
    private LinkedHashMap<Integer, String> periodicToListData() {
        LinkedHashMap<Integer, String> hashMap = new LinkedHashMap<>();

        // Post-incremented on each hit, so the keys are 0, 1, 2… with no gaps; with three reports
        // where only the second has no schedule, the map is {0: "A is pending.", 1: "C is
        // pending."}.
        int id = 0;

        List<ReportListBean> reportListBeanArrayList = new InfogeonDatabaseHandler(this).getReportList("1", "", "", "");
        for (ReportListBean reportListBean : reportListBeanArrayList) {
            int rid = reportListBean.getRid();
            // A new database handler is built for each query; the submitted-report list decides
            // which schedule lookup follows.
            List<WebformReportBean> webformReportBeanList = new InfogeonDatabaseHandler(this).getSubmittedReportList(String.valueOf(reportListBean.getRid()), "1", "1", "");
            if (!webformReportBeanList.isEmpty()) {
                // Only the first submitted entry's rdid narrows the schedule query; any later
                // entries are ignored.
                List<ReportListBean> reportSchedule = new InfogeonDatabaseHandler(this).getReportList("1", String.valueOf(rid), "", String.valueOf(webformReportBeanList.get(0).getRdid()));
                if (!reportSchedule.isEmpty()) {
                    hashMap.put(id++, reportListBean.getTitle()+ " is pending.");
                }
            } else {
                List<ReportListBean> reportSchedule = new InfogeonDatabaseHandler(this).getReportList("1", String.valueOf(rid), "", "");

                if (!reportSchedule.isEmpty()) {
                    hashMap.put(id++, reportListBean.getTitle()+ " is pending.");
                }
            }
        }
        return hashMap;
    }

    private void sendNotification(int id, String message) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, HomePageActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, updated in place rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.appicon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        notificationBuilder.setContentIntent(pendingIntent);
        // Re-creating an existing channel ID is accepted by the platform, so doing it before every
        // notify keeps the channel in place on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Posting an ID already shown replaces that notification, so a later run's message 0
        // overwrites an earlier run's message 0.
        manager.notify(id /* ID of notification */, notificationBuilder.build());
    }
}
