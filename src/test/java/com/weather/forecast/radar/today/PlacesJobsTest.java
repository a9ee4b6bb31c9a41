/*
 * Drives place management end to end under Robolectric: adding cities through search and seeing
 * the home pager follow, choosing and deleting places, deleting several rows in edit mode, the
 * search action, a focus edge case, and turning a location fix into a stored address through the
 * location and address services. Screens that open one another for a result are joined by hand.
 * The caller's shadow gives the started intent, the callee is built from it, and the callee's
 * result code and intent go back through receiveResult. The static helpers search, tapResult and
 * savedNames are also used by PlacesRulesTest.
 */
package com.weather.forecast.radar.today;

import static com.weather.forecast.radar.today.TestServer.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.forecast.radar.today.activities.MyLocationActivity;
import com.weather.forecast.radar.today.activities.SearchLocationActivity;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.location.Location;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;

import com.weather.forecast.radar.today.database.ApplicationModules;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

    /** A device geocoder that gives the whole address as its only line, as most do. */
    @Implements(android.location.Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address address = new android.location.Address(java.util.Locale.US);
            address.setAddressLine(0, "Rue de Rivoli, Paris, France");
            return Arrays.asList(address);
        }
    }

    /**
     * Set again in setUp before each test.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Started before each test, so the searches and lookups below get answers.
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }


    /**
     * Keeps the order Preference.getAddressList gives, so index 0 is the first saved place and
     * index 1 the second.
     */
    static List<String> savedNames(Context context) {
        List<String> names = new ArrayList<>();
        for (Address a : Preference.getAddressList(context)) {
            names.add(a.getFormatted_address());
        }
        return names;
    }

    /** Types the text into the search screen and waits for its results list. */
    static ListView search(SearchLocationActivity search, String text) throws Exception {
        // Setting the text is the only trigger needed. The wait then needs an adapter with at
        // least one row, and the assert fails the test if none appears.
        ListView list = search.findViewById(R.id.lv_search_location);
        ((EditText) search.findViewById(R.id.et_search_location)).setText(text);
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return list;
    }

    /** Taps the row of the search results whose text starts with the given name. */
    static void tapResult(ListView list, String name) {
        // Each row is built fresh through getView, with no recycled view, so the list needs no
        // layout pass. Rows are matched on the prefix of their info text, the first match wins,
        // and the click goes to the row's inner container.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_info_location_search)).getText().toString().startsWith(name)) {
                row.findViewById(R.id.ll_item_search).performClick();
                return;
            }
        }
        // Reaching the end with no prefix match fails the test and names the text that was sought.
        throw new AssertionError("no result " + name);
    }

    /**
     * RecyclerView creates view holders only during layout, so the list is measured and laid out
     * at a fixed 720x1280 pixels first. findViewHolderForAdapterPosition gives null for a position
     * that was not laid out, and that would throw here.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the places screen from the home title, as the user does. */
    private static ActivityController<MyLocationActivity> openPlaces(MainActivity main, IntentForResult[] open) {
        // the title drops taps within 600 ms of the clock's start
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The click starts the places screen for a result. The shadow records the intent instead
        // of launching it, and open[0] keeps it so the result can be delivered to main later.
        main.findViewById(R.id.llTitleToolbar).performClick();
        open[0] = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyLocationActivity.class.getName(), open[0].intent.getComponent().getClassName());
        // Returns the controller after setup, so callers can take the built activity from it.
        return Robolectric.buildActivity(MyLocationActivity.class, open[0].intent).setup();
    }

    /** As TestServer.idleUntil, with the clock moving so that the views lay out. */
    private static boolean idleFramesUntil(java.util.function.BooleanSupplier condition) throws Exception {
        // Each poll first runs 20 ms of main-looper time so that posted frame and layout work
        // runs, then checks the condition.
        return TestServer.idleUntil(() -> {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /**
     * Presses back, requires the places screen to finish, then delivers its result code and intent
     * to main against the intent that opened it, as the platform would.
     */
    private static void back(MainActivity main, IntentForResult open, MyLocationActivity places) {
        places.onBackPressed();
        assertTrue(places.isFinishing());
        Shadows.shadowOf(main).receiveResult(open.intent, Shadows.shadowOf(places).getResultCode(), Shadows.shadowOf(places).getResultIntent());
    }

    @Test
    public void searchTwoCitiesThenDeleteOneUpdatesTheHomePages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The result of this wait is not asserted; the pager is checked through its adapter count
        // later.
        TestServer.idleUntil(() -> pager.getAdapter() != null);
        IntentForResult[] open = new IntentForResult[1];
        MyLocationActivity places = openPlaces(main, open).get();
        // Each city makes the same round trip: the add button starts the search screen for a
        // result, the search screen is built from that intent, the first row starting with the
        // city's name is tapped, and the search screen's result goes back to the places screen.
        for (String city : new String[]{"Paris", "Tokyo"}) {
            places.findViewById(R.id.ll_add_location).performClick();
            IntentForResult add = Shadows.shadowOf(places).getNextStartedActivityForResult();
            SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, add.intent).setup().get();
            tapResult(search(search, city), city);
            Shadows.shadowOf(places).receiveResult(add.intent, Shadows.shadowOf(search).getResultCode(), Shadows.shadowOf(search).getResultIntent());
        }
        RecyclerView rows = places.findViewById(R.id.rv_my_location);
        assertEquals(2, rows.getAdapter().getItemCount());
        back(main, open[0], places);
        // two places and the ad page, with the two wrap-around pages
        assertEquals(5, pager.getAdapter().getCount());
        // Places are saved in the order they were added, so Paris comes first and Tokyo second.
        String paris = savedNames(context).get(0), tokyo = savedNames(context).get(1);
        ApplicationModules modules = ApplicationModules.getInstants();
        assertTrue(idleFramesUntil(() -> modules.getWeatherData(context, paris) != null));
        // Tokyo's weather is awaited only after paging to 2, the page of the second place; Paris
        // sits on page 1.
        pager.setCurrentItem(2);
        assertTrue(idleFramesUntil(() -> modules.getWeatherData(context, tokyo) != null));
        // Latitudes come back as strings and are compared to within 0.01 degrees.
        assertEquals(48.8566, Double.parseDouble(modules.getWeatherData(context, paris).getLatitude()), 0.01);
        assertEquals(35.6762, Double.parseDouble(modules.getWeatherData(context, tokyo).getLatitude()), 0.01);

        // Returning to page 1 first means the later move to page 2 can only come from the tapped
        // row.
        pager.setCurrentItem(1);
        places = openPlaces(main, open).get();
        // Outside edit mode, tapping row 1 chooses that place and finishes the screen at once,
        // with no back press.
        row(places.findViewById(R.id.rv_my_location), 1).findViewById(R.id.ll_my_location).performClick();
        assertTrue(places.isFinishing());
        Shadows.shadowOf(main).receiveResult(open[0].intent, Shadows.shadowOf(places).getResultCode(), Shadows.shadowOf(places).getResultIntent());
        assertEquals(2, pager.getCurrentItem());

        places = openPlaces(main, open).get();
        rows = places.findViewById(R.id.rv_my_location);
        // Row 0 is Paris; its delete icon asks for confirmation, and the positive button confirms.
        row(rows, 0).findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work the deletion posted finish before the saved list and the pager are
        // checked.
        ShadowLooper.idleMainLooper();
        back(main, open[0], places);
        assertEquals(Arrays.asList(tokyo), savedNames(context));
        // One place, the ad page and the two wrap-around pages make 4.
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void theSearchKeyShowsTheServerResultsForTextEndingInASpace() throws Exception {
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        // The trailing space stays part of the typed text, and results must still appear.
        ListView list = search(search, "Paris ");
        // The current adapter is kept so the wait below can tell when the search action has
        // replaced it.
        android.widget.ListAdapter shown = list.getAdapter();
        ((EditText) search.findViewById(R.id.et_search_location)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        View progress = search.findViewById(R.id.progressBar);
        // Success needs a new adapter and the progress bar gone, so the search action must have
        // finished.
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != shown && progress.getVisibility() == View.GONE));
    }

    @Test
    public void managePlacesInEditModeDeletesTheSelectedRows() throws Exception {
        // Saved in this order, the three places fill rows 0, 1 and 2.
        Preference.saveAddress(context, place("Paris, France", 48.8566, 2.3522));
        Preference.saveAddress(context, place("Tokyo, Japan", 35.6762, 139.6503));
        Preference.saveAddress(context, place("Oslo, Norway", 59.9139, 10.7522));
        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        RecyclerView rows = places.findViewById(R.id.rv_my_location);

        // In edit mode a row tap selects the row instead of choosing the place, so the screen must
        // not finish after the two taps.
        places.findViewById(R.id.iv_edit_location).performClick();
        row(rows, 0).findViewById(R.id.ll_my_location).performClick();
        // Rows 0 and 2 are Paris and Oslo, which leaves only Tokyo after the delete.
        row(rows, 2).findViewById(R.id.ll_my_location).performClick();
        assertFalse(places.isFinishing());
        places.findViewById(R.id.iv_delete_location).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Tokyo, Japan"), savedNames(context));
        assertEquals(1, rows.getAdapter().getItemCount());

        places.onBackPressed();
        assertTrue(places.isFinishing());
        // Leaving after a deletion returns RESULT_OK with the list-changed extra.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(places).getResultCode());
        assertTrue(Shadows.shadowOf(places).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    // A tap that takes the focus from the search field (here it hides the field) leaves no focused
    // view behind: the screen goes on.
    @Test
    public void tapThatHidesTheFocusedSearchFieldKeepsTheScreen() {
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        // 300 ms of main-looper time lets posted or delayed startup work run before focus is
        // checked.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        EditText field = search.findViewById(R.id.et_search_location);
        assertTrue(field.isFocused());
        // the host reports the window's focus as a device does: the field, then none once hidden
        Shadows.shadowOf(search).setCurrentFocus(field);
        search.getWindow().getDecorView().setOnTouchListener((v, event) -> {
            field.setVisibility(View.GONE);
            // After the field is hidden, the reported focus is whatever the decor view still
            // finds.
            Shadows.shadowOf(search).setCurrentFocus(search.getWindow().getDecorView().findFocus());
            return true;
        });
        // The touch goes through the activity's dispatchTouchEvent while focus is reported as the
        // decor view's current find; the test passes if the activity is still running afterwards.
        search.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, field.getVisibility());
        assertFalse(search.isFinishing());
    }

    @Test
    public void locationButtonWithoutPlayServicesMakesTheServerCityCurrent() throws Exception {
        // Permissions are granted and location and GPS are enabled, so the location button goes on
        // to a lookup.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setLocationEnabled(true);
        Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // The current-location flag and a stored current address for Paris set the starting state,
        // so a London address afterwards shows the button replaced it.
        com.weather.forecast.radar.today.database.PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        Address earlier = place("Paris, France", 48.8566, 2.3522);
        earlier.isCurrentAddress = true;
        com.weather.forecast.radar.today.database.PreferenceHelper.saveObjectSPR(earlier, "KEY_OBJECT_ADDRESS", context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivLocation).performClick();
        // The address changes asynchronously, so the test waits on the prefix first, then checks
        // the exact name and the latitude to within 1e-4.
        assertTrue(TestServer.idleUntil(() -> ApplicationModules.getCurrentAddress(context).getFormatted_address().startsWith("London")));
        assertEquals("London,United Kingdom", ApplicationModules.getCurrentAddress(context).getFormatted_address());
        assertEquals(51.5074, ApplicationModules.getCurrentAddress(context).getGeometry().getLocation().getLat(), 1e-4);
    }

    @Test
    public void locationServiceResolvesAFixThroughTheWebGeocoder() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The service is created and started with flags 0 and start id 1.
        com.weather.forecast.radar.today.service.LocationService service =
                Robolectric.buildService(com.weather.forecast.radar.today.service.LocationService.class).create().startCommand(0, 1).get();
        // Starting must have put the service in the foreground with notification id 11.
        assertEquals(11, Shadows.shadowOf(service).getLastForegroundNotificationId());
        android.location.Location fix = new android.location.Location("fused");
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        // The fix goes straight to onLocationChanged; a job with id 141 must be pending
        // afterwards.
        service.onLocationChanged(fix);
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(141));
        // the job scheduler hands the queued work to FetchAddressIntentService
        java.lang.reflect.Field receiver = com.weather.forecast.radar.today.service.LocationService.class.getDeclaredField("resultReceiver");
        // resultReceiver is private, so reflection reads it, and the test passes the service's own
        // receiver into the work.
        receiver.setAccessible(true);
        Intent work = new Intent().putExtra("com.weather.forecast.radar.today.live.forecast.RECEIVER", (android.os.Parcelable) receiver.get(service))
                .putExtra("com.weather.forecast.radar.today.live.forecast.LOCATION_DATA_EXTRA", fix);
        com.weather.forecast.radar.today.service.FetchAddressIntentService fetch =
                Robolectric.buildService(com.weather.forecast.radar.today.service.FetchAddressIntentService.class).create().get();
        // onHandleWork is not public, so it is called through reflection; invoke runs the work at
        // once on the test thread.
        java.lang.reflect.Method handle = com.weather.forecast.radar.today.service.FetchAddressIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(fetch, work);
        assertTrue(TestServer.idleUntil(() -> ApplicationModules.getCurrentAddress(context) != null));
        // The stored current address is the short name, not the full one.
        assertEquals("Ile-de-France, France", ApplicationModules.getCurrentAddress(context).getFormatted_address());
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void theDeviceGeocodersOnlyAddressLineIsKept() throws Exception {
        android.location.Location fix = new android.location.Location("fused");
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        // The code starts at -1 so the assert can tell whether the receiver ran; a ResultReceiver
        // with a null handler calls onReceiveResult on the sending thread, here the test thread.
        int[] code = {-1};
        Intent work = new Intent().putExtra("com.weather.forecast.radar.today.live.forecast.RECEIVER", new android.os.ResultReceiver(null) {
            @Override protected void onReceiveResult(int resultCode, android.os.Bundle resultData) {
                code[0] = resultCode;
            }
        }).putExtra("com.weather.forecast.radar.today.live.forecast.LOCATION_DATA_EXTRA", fix);
        com.weather.forecast.radar.today.service.FetchAddressIntentService fetch =
                Robolectric.buildService(com.weather.forecast.radar.today.service.FetchAddressIntentService.class).create().get();
        java.lang.reflect.Method handle = com.weather.forecast.radar.today.service.FetchAddressIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(fetch, work);
        // The result code must be 0, and the geocoder's single line must be cached as the full
        // name of the place at the fix's coordinates.
        assertEquals(0, code[0]);
        assertEquals("Rue de Rivoli, Paris, France",
                com.weather.forecast.radar.today.helpers.GeoPlaceStore.findGeoPlace(context, "48.8566", "2.3522").full_address_name);
    }
}
