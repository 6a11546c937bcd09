/*
 * Prints, rather than asserts, what the app's first screen shows. It resolves the manifest's
 * launcher activity through the package manager, builds it with the launcher intent, and walks its
 * view tree, printing one line per visible picker or identified text view.
 */
package garmevo.infogeonlib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

/**
 * Starts the app as Android does: the stand-in server, then the manifest's launcher activity, and
 * prints what its screen shows. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start(Path.of("target/stand-in-s3"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; if the manifest declares no launcher activity, this throws
        // IndexOutOfBoundsException instead of failing an assertion.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().visible().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, since its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id gets an empty name, which below keeps unnamed text views from
        // printing; @+id/username prints as [username].
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Checked before TextView and ViewGroup, so a picker prints one line with its selected
        // code and its children are not walked.
        if (view instanceof CountryCodePicker) {
            System.out.println("  [" + name + "] country picker: +" + ((CountryCodePicker) view).getSelectedCountryCode());
        } else if (view instanceof TextView && !name.isEmpty()) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses, so an empty field hinted Email
            // prints "(Email)", and one with no hint prints "(null)".
            System.out.println("  [" + name + "] " + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
