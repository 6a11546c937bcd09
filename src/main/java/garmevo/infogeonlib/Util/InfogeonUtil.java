package garmevo.infogeonlib.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

public class InfogeonUtil {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the title above the message.
     */
    public static void showCustomToast(Context context, String message, String title) {
        Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG).show();
    }

    /**
     * May be called from any thread: the toast is shown on the main thread.
     */
    public static void showToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The stored session: "Cookie" (name=value) and "token", null when nobody has logged in.
     */
    public static HashMap<String, String> getCookieToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("Cookie", sharedPreferences.getString("Cookie", null));
        dataMap.put("token", sharedPreferences.getString("token", null));
        return dataMap;
    }

    /**
     * The current time in whole unix seconds, as text.
     */
    public static String getUnixTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }
}
