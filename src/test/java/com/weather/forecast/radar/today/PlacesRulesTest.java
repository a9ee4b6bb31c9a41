/*
 * Checks the rules behind place search and location: how local search matches stored city names
 * and saved server results; how the search screen handles a duplicate pick, no result, an empty
 * field and no network; when the places screen lets the user leave; and how reverse geocoding, the
 * IP lookup fallback and the key request report success, caching and failure. TestServer is
 * started before each test. Asynchronous callbacks are awaited through TestServer.idleUntil, and
 * the search and tapResult helpers of PlacesJobsTest are reused.
 */
package com.weather.forecast.radar.today;

import static com.weather.forecast.radar.today.TestServer.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.forecast.radar.today.activities.MyLocationActivity;
import com.weather.forecast.radar.today.activities.SearchLocationActivity;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.gdpr.location.GeocodeCallbacks;
import com.weather.forecast.radar.today.gdpr.location.LocationCallback;
import com.weather.forecast.radar.today.gdpr.location.LocationFetcher;
import com.weather.forecast.radar.today.helpers.GeoPlaceStore;
import com.weather.forecast.radar.today.models.GeoPlace;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.search.SearchAddress;
import com.weather.forecast.radar.today.models.search.SearchAddressEntity;
import com.weather.forecast.radar.today.request.LocationAddressResolver;
import com.weather.forecast.radar.today.request.LocationDetector;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestSender;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlacesRulesTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs the app's local search and returns the names it reports. */
    private List<String> searchLocal(String query) throws Exception {
        // The callback fills found and sets done. The wait needs done, and the names are sorted so
        // the asserts do not depend on the order of results.
        List<String> found = new ArrayList<>();
        boolean[] done = new boolean[1];
        ApplicationModules.getInstants().searchLocal(context, query, (q, results) -> {
            for (Address a : results) {
                found.add(a.getFormatted_address());
            }
            done[0] = true;
        });
        assertTrue(TestServer.idleUntil(() -> done[0]));
        Collections.sort(found);
        return found;
    }

    @Test
    public void localSearchMatchesFamousCitiesAtAWordStart() throws Exception {
        // Each city has a display name, which may carry accents, and a plain search name.
        GeoPlaceStore.saveFamousCities(context, "[{\"address_name\":\"New York, United States\",\"search_name\":\"new york\","
                + "\"latitude\":40.7128,\"longitude\":-74.006},{\"address_name\":\"Hà Nội, Việt Nam\",\"search_name\":\"ha noi\","
                + "\"latitude\":21.0285,\"longitude\":105.8542}]");
        // "York" matches at the start of the second word, while "ork", which starts inside a word,
        // finds nothing.
        assertEquals(Arrays.asList("New York, United States"), searchLocal("York"));
        assertEquals(Collections.emptyList(), searchLocal("ork"));
        // An accented partial query still finds the accented city.
        assertEquals(Arrays.asList("Hà Nội, Việt Nam"), searchLocal("Hà N"));
    }

    @Test
    public void savedServerResultsAreFoundByTheirNameAndByTheQueryOnce() throws Exception {
        SearchAddressEntity hanoi = new SearchAddressEntity();
        hanoi.address_name = "Hanoi, Vietnam";
        hanoi.latitude = 21.0285;
        hanoi.longitude = 105.8542;
        SearchAddress saved = new SearchAddress();
        saved.key = "Thủ đô";
        saved.results = Collections.singletonList(hanoi);
        // blockingSubscribe waits until the save completes before any search runs.
        ApplicationModules.getInstants().saveAddressSearched(context, saved).blockingSubscribe();
        assertEquals(Arrays.asList("Hanoi, Vietnam"), searchLocal("hanoi"));
        // The query without accents finds the entry saved under the accented key, and the place's
        // name and a word of it find it too, each time as a single result.
        assertEquals(Arrays.asList("Hanoi, Vietnam"), searchLocal("thu do"));
        assertEquals(Arrays.asList("Hanoi, Vietnam"), searchLocal("Vietnam"));
    }

    @Test
    public void searchRefusesADoubleSaveAndReportsEmptyOfflineAndNoResult() throws Exception {
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ListView list = PlacesJobsTest.search(search, "Paris");
        // The first result's text is read so the duplicate saved below matches it exactly except
        // for case.
        String paris = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_info_location_search)).getText().toString();
        // The same name saved in upper case makes the tap a duplicate. The screen finishes with
        // RESULT_CANCELED and the list still holds one place, so the name check ignores case.
        Preference.saveAddress(context, place(paris.toUpperCase(), 48.8566, 2.3522));
        PlacesJobsTest.tapResult(list, paris);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(search).getResultCode());
        assertEquals(1, Preference.getAddressList(context).size());

        search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_search_location);
        // A query with no match must end in the no-result toast.
        field.setText("Qqqzzx");
        assertTrue(TestServer.idleUntil(() -> context.getString(R.string.lbl_no_result_found).equals(ShadowToast.getTextOfLatestToast())));
        list = PlacesJobsTest.search(search, "Tokyo");
        // Clearing the field empties the list at once, with no wait.
        field.setText("");
        assertEquals(0, list.getAdapter().getCount());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next search show the network toast.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        field.setText("Oslo");
        assertTrue(TestServer.idleUntil(() -> context.getString(R.string.network_not_found).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aLocalHitOffersTheServerSearchWhichTheSearchActionRuns() throws Exception {
        // One famous city is stored, so the typed name has exactly one local hit.
        GeoPlaceStore.saveFamousCities(context, "[{\"address_name\":\"Paris, France\",\"search_name\":\"paris\","
                + "\"latitude\":48.8566,\"longitude\":2.3522}]");
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ListView list = PlacesJobsTest.search(search, "Paris");
        assertEquals(1, list.getAdapter().getCount());
        // With a local hit the recent-searches label is shown, and the list holds that single row.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_recent_address_searched).getVisibility());
        ((EditText) search.findViewById(R.id.et_search_location)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After the search action, the list must show two rows.
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getCount() == 2));
        PlacesJobsTest.tapResult(list, "Paris, Ile-de-France");
        // The saved name is the full server name, longer than the prefix the tap matched.
        assertEquals(Arrays.asList("Paris, Ile-de-France, France"), PlacesJobsTest.savedNames(context));
    }

    @Test
    public void backFromPlacesIsRefusedWhenNoPlaceWouldBeLeft() {
        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // With no saved place and current location off, back is refused and a toast explains why.
        places.onBackPressed();
        assertFalse(places.isFinishing());
        assertEquals(context.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
        // Turning current location on counts as a place left, so back then finishes with the
        // list-changed extra.
        places.findViewById(R.id.tg_current_location).performClick();
        places.onBackPressed();
        assertTrue(places.isFinishing());
        assertTrue(Shadows.shadowOf(places).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void reverseGeocodeKeepsTheShortNameAndTheCacheAnswersNextTime() throws Exception {
        GeoPlace[] place = new GeoPlace[1];
        new LocationAddressResolver(context, new GeocodeCallbacks.GeocodeCallback() {
            @Override public void onPlaceResolved(GeoPlace p) {
                place[0] = p;
            }

            @Override public void onGeocodeFailed(String msg) {
            }
        }).fetchAddress(48.85661, 2.35222);
        assertTrue(TestServer.idleUntil(() -> place[0] != null));
        // Resolving also makes the short name the current address.
        assertEquals("Ile-de-France, France", ApplicationModules.getCurrentAddress(context).getFormatted_address());
        GeoPlace cached = GeoPlaceStore.findGeoPlace(context, "48.8566", "2.3522");
        assertEquals("Ile-de-France, France", cached.short_address_name);
    }

    @Test
    public void withoutPermissionTheFetcherFallsBackToTheIpLookup() throws Exception {
        // Slot 0 takes the resolved name and slot 1 the error message.
        String[] outcome = new String[2];
        LocationCallback callback = new LocationCallback() {
            @Override public void onLocationResolved(Address address) {
                outcome[0] = address.getFormatted_address();
            }

            @Override public void onLocationError(String msg) {
                outcome[1] = msg;
            }
        };
        // This test grants no location permission, so the fetcher falls back to the IP lookup.
        new LocationFetcher(context, callback).fetch(context);
        assertTrue(TestServer.idleUntil(() -> outcome[0] != null || outcome[1] != null));
        assertEquals("London,United Kingdom", outcome[0]);
        assertEquals("London,United Kingdom", ApplicationModules.getCurrentAddress(context).getFormatted_address());
        // A successful lookup also turns on the current-location flag.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context));

        // a key the server no longer accepts ends in the not-found error
        PreferenceHelper.saveApiKeyFindLocation(context, "stale");
        // Only the address slot is cleared before the second fetch.
        outcome[0] = null;
        new LocationFetcher(context, callback).fetch(context);
        assertTrue(TestServer.idleUntil(() -> outcome[0] != null || outcome[1] != null));
        assertNull(outcome[0]);
        assertEquals(context.getString(R.string.lbl_location_not_found), outcome[1]);
    }

    @Test
    public void aFixFromAnEarlierRunWithACachedPlaceIsReportedWithoutACurrentAddress() throws Exception {
        GeoPlace paris = new GeoPlace();
        paris.latitude = "48.8566";
        paris.longitude = "2.3522";
        paris.full_address_name = "Paris, France";
        paris.short_address_name = "Paris, France";
        // The cached place is stored under the same coordinates as the fix below.
        GeoPlaceStore.save(context, paris);
        String[] outcome = new String[1];
        LocationFetcher fetcher = new LocationFetcher(context, new LocationCallback() {
            @Override public void onLocationResolved(Address address) {
                outcome[0] = address.getFormatted_address();
            }

            @Override public void onLocationError(String msg) {
            }
        });
        // the fix an earlier run kept; no current address is stored yet
        android.location.Location fix = new android.location.Location("fused");
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        java.lang.reflect.Field last = LocationFetcher.class.getDeclaredField("lastLocation");
        last.setAccessible(true);
        // lastLocation is private, so reflection puts the earlier fix into the fetcher.
        last.set(fetcher, fix);
        // The outcome is checked with no wait, so fetch reports the cached place synchronously.
        fetcher.fetch(context);
        assertEquals("Paris, France", outcome[0]);
        assertEquals("Paris, France", ApplicationModules.getCurrentAddress(context).getFormatted_address());
    }

    @Test
    public void aFailedOrTimedOutKeyRequestEndsTheLocating() throws Exception {
        // The server's URL is kept so the property can be restored in the finally block.
        String server = TestServer.start().getUrl();
        // a request the server answers with an error status reports failure
        Boolean[] ok = new Boolean[1];
        // The callback's result is false for the error status; the wait needs it to be set,
        // whatever its value.
        new RequestSender().sendTextRequest(server + "/api.php?param=x", "TEST_KEY", true, (result, obj) -> ok[0] = result);
        assertTrue(TestServer.idleUntil(() -> ok[0] != null));
        assertFalse(ok[0]);

        String[] error = new String[1];
        LocationDetector detector = new LocationDetector(new RequestListener() {
            @Override public void onSuccess(RequestType type, String response, String code) {
            }

            @Override public void onError(RequestType type, int code, String msg) {
                error[0] = msg;
            }
        });
        // a server that takes the key request and never answers
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Points weather.server at the silent socket so the detector's key request goes there.
            System.setProperty("weather.server", "http://127.0.0.1:" + silent.getLocalPort());
            detector.detect(context);
            assertTrue(detector.isLocating());
            // Ten seconds of main-looper time let the detector's timeout fire, after which it
            // reports the failure and stops locating.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals("Detect current location failed.", error[0]);
            assertFalse(detector.isLocating());
        } finally {
            // Restored even if an assert fails, so later tests reach TestServer again.
            System.setProperty("weather.server", server);
        }
    }
}
