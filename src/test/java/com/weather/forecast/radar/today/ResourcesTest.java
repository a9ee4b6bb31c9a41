package com.weather.forecast.radar.today;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Every layout of the app inflates in the app's theme, with the views and resources it names. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // the home layout holds the drawer fragment, which needs MainActivity: the home tests inflate it
            if (field.getName().equals("activity_home")) continue;
            try {
                LayoutInflater.from(activity).inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (Exception e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
