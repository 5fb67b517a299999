/*
 * The start of the app here. Android starts an app by its manifest's launcher activity; on this machine
 * Robolectric is that host. This starts the server stand-in on a free loopback port, points OkGo's setting at it,
 * launches the launcher activity (as a user who grants the storage permission when asked) and follows the app's own
 * navigation, printing each screen it reaches (the activity and the texts it shows) until it settles.
 * Run: mvn -B -q test -Dtest=AppHost
 */
package com.evredex.rentaccount.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rentserver.RentServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        RentServer server = RentServer.start(0);
        System.setProperty("okgo.baseUrl", "http://127.0.0.1:" + server.port());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int quiet = 0;
        while (intent != null || quiet < 30) {
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                settle();
                System.out.println("Screen " + type.getSimpleName() + ": " + texts(activity.getWindow().getDecorView(), new ArrayList<>()));
                quiet = 0;
            } else {
                quiet++;
            }
            settle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
    }

    /** Lets the app's network answers and delayed posts run, as time passes on a device. */
    private static void settle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
