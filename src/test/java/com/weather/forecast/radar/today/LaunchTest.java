/*
 * Runs one Robolectric test that resolves the app's launcher intent, builds the activity it names,
 * checks that a fixed set of settings views exist and are visible, and renders the window into a
 * PNG. The test starts TestServer itself unless the weather.server property is already set. Native
 * graphics mode and the fixed 360x640 dp xhdpi screen on the class give the decor view a real size
 * and real pixels to draw.
 */
package com.weather.forecast.radar.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.weather.forecast.radar.today.activities.SettingActivity;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would: the launcher intent resolves to the first-run settings
 * screen, which shows its settings. The README's start command runs this test with the stand-in
 * server started beside it; the screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void launcherOpensFirstRunSettings() throws Exception {
        // A set weather.server property means a server is already running, so none is started
        // here.
        if (System.getProperty("weather.server") == null) {
            TestServer.start();
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The query is limited to the app's own package, so exactly one launcher activity must
        // match; a second launcher entry fails the size check.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        assertEquals(SettingActivity.class.getName(), found.get(0).activityInfo.name);

        // The resolved component is written back into the intent, so the activity starts from the
        // intent the launcher would send.
        launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();
        // The pause gives background work started during setup time to post its results before the
        // main looper is drained.
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.tvDone, R.id.tgTemperature_setting, R.id.tg_format_time_setting,
                R.id.tgLock_settings, R.id.tgNotifi_settings, R.id.tg_notifi_second_settings, R.id.tv_wind_speed_format}) {
            assertNotNull(activity.findViewById(id));
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
