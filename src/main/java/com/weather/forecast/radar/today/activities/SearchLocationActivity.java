/*
 * Lets the user type a place name and shows matches from stored past searches. When nothing
 * matches locally, it sends a geocoding request, saves the chosen address and returns it to the
 * caller. Keystrokes feed a PublishProcessor debounced by 400 ms. Server responses are parsed with
 * Gson, stored through ApplicationModules under a key from WeatherUtils.toSearchKey, and then read
 * back through the same local search. currentQuery, serverQuery and searchPending link each
 * asynchronous callback to the text that started it, so answers for older text are dropped, and a
 * 10-second timeout stops waiting on the server. The keyboard's visibility is judged from layout
 * height, and the bottom banner is hidden while it is open.
 */
package com.weather.forecast.radar.today.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.radar.today.adapter.AddressListAdapter;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.helpers.AdHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.location.ResultSearch;
import com.weather.forecast.radar.today.models.search.SearchAddress;
import com.weather.forecast.radar.today.models.search.SearchAddressEntity;
import com.weather.forecast.radar.today.request.RequestSender;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.UrlBuilder;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.radar.today.weather.listener.ItemActionListener;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends BaseActivity
        implements ItemActionListener {
    private View searchContainer;
    private View progressBar;
    private ImageView closeButton;
    private TextView recentSearchedLabel;
    private EditText searchInput;
    private ListView resultListView;
    private LinearLayout bannerBottom;
    private ImageView darkBackground;

    private AddressListAdapter adapter;

    /**
     * Holds results from both the local and the server paths; each update builds a new adapter
     * over this same list.
     */
    private ArrayList<Address> searchResults = new ArrayList<>();

    /**
     * The field's text at the last keystroke; local results are shown only if their query still
     * equals it.
     */
    private String currentQuery = "";

    private boolean keyboardVisible = false;

    private static final long TIME_OUT_DELAY = 10000; // 10 seconds
    /**
     * True from sending a server request until its results are saved or the timeout fires.
     * Whichever happens first clears it, so the other one does nothing.
     */
    private boolean searchPending = false;

    private Handler searchTimeoutHandler;
    private io.reactivex.processors.PublishProcessor<String> querySubject;
    /**
     * The query of the server request in flight, or empty when there is none. searchLocally skips
     * this exact query while it is set.
     */
    private String serverQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means view state is not restored from an
        // earlier instance.
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        initViews();
        // The 250 ms delay requests focus and the keyboard after the first layout pass.
        new Handler().postDelayed(this::focusAndShowKeyboard, 250);
    }

    private void focusAndShowKeyboard() {
        if (searchInput != null) {
            searchInput.requestFocus();
            UtilsLib.showKeyboard(this, searchInput);
        }
    }

    private void initViews() {
        searchContainer = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.iv_close);
        recentSearchedLabel = findViewById(R.id.tv_recent_address_searched);
        searchInput = findViewById(R.id.et_search_location);
        resultListView = findViewById(R.id.lv_search_location);
        bannerBottom = findViewById(R.id.ll_banner_bottom);
        darkBackground = findViewById(R.id.iv_dark_background);

        recentSearchedLabel.setVisibility(View.GONE);
        //init rx stream
        setupQuerySubject();

        setupKeyboardListener();

        closeButton.setOnClickListener(this::onCloseClick);
        recentSearchedLabel.setOnClickListener(this::onRecentClick);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the results at once, without the debounce; non-empty text goes
                // through the processor.
                currentQuery = searchInput.getText().toString();
                if (searchInput.getText().toString().isEmpty()) {
                    recentSearchedLabel.setVisibility(View.GONE);
                    searchResults.clear();
                    updateAdapter();

                } else {
                    querySubject.onNext(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);

        loadBanner();

        updateDarkBackground();
    }


    /**
     * The close button works in steps: it first clears the text; with the text empty it hides the
     * keyboard if it is shown, and otherwise goes back.
     */
    private void onCloseClick(View v) {
        if (searchInput.getText().toString().isEmpty()) {
            if (keyboardVisible) {
                UtilsLib.hideKeyboard(getActivityContext(), searchInput);
            } else {
                onBackPressed();
            }
        } else {
            searchInput.setText("");
        }
    }

    /**
     * Tapping the label sends the exact trimmed text to the server instead of keeping the local
     * matches.
     */
    private void onRecentClick(View v) {
        recentSearchedLabel.setVisibility(View.GONE);
        UtilsLib.hideKeyboard(getActivityContext(), searchInput);
        searchOnServer(searchInput.getText().toString().trim());
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Search key is consumed; any other action returns false so default handling
        // runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            recentSearchedLabel.setVisibility(View.GONE);
            UtilsLib.hideKeyboard(getActivityContext(), searchInput);
            searchOnServer(searchInput.getText().toString().trim());
            return true;
        }
        return false;
    }

    public void updateDarkBackground() {
        boolean isDarkTheme = SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkTheme) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadBanner() {
        if (BuildFlags.isProduction) {
            AdHelper.showAdView(bannerBottom, AppState.bannerAdTop);
        }
    }


    @SuppressLint("CheckResult")
    private void setupQuerySubject() {
        querySubject = io.reactivex.processors.PublishProcessor.create();
        // Only the last text before a 400 ms pause is emitted, so quickly typing "p", "pa", "par"
        // gives a single search for "par". Results are delivered on the main thread because they
        // touch views.
        querySubject.debounce(400, TimeUnit.MILLISECONDS)// debounce 400 ms
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onQueryChanged);
    }

    private void onQueryChanged(String query) throws Exception {
        // Null or empty text never starts a local search.
        if ((query != null) && !query.isEmpty()) {
            searchLocally(query);
        }
    }

    private void setupKeyboardListener() {
        searchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the root view and the container is taken as the keyboard.
                // Example: root 1920, container 1100 gives 820, which is over 200, so the keyboard
                // counts as open and the banner is hidden.
                int heightDiff = searchContainer.getRootView().getHeight() - searchContainer.getHeight();
                if (heightDiff > 200) {
                    keyboardVisible = true;
                    bannerBottom.setVisibility(View.GONE);
                } else {
                    keyboardVisible = false;
                    // The banner comes back 250 ms later, and only if the keyboard is still
                    // closed, so short layout changes do not make it flash.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!keyboardVisible) {
                                bannerBottom.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 250);
                }
            }
        });
    }

    public void updateAdapter() {
        adapter = new AddressListAdapter(this, searchResults, this);
        resultListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        resultListView.setVisibility(View.VISIBLE);
    }

    private void searchLocally(String query) {
        // Returns early while a server search for this exact query is pending, so debounced events
        // do not replace the server's answer.
        if (serverQuery.equals(query)) {
            // a server search for this query is still pending
            return;
        }
        DebugLog.loge("searchLocal");
        // The callback gets q, the query the local search ran for, and the captured query is
        // passed along with it.
        ApplicationModules.getInstants().searchLocal(this, query,
                (q, results) -> onLocalSearchResult(query, q, results));
    }

    private void onLocalSearchResult(String query, String q, List<Address> results) {
        // Results for older text are dropped. At most 50 are kept: 73 matches give the first 50,
        // and 12 give all 12. The sublist is copied into a new list first.
        if (currentQuery.equals(q)) {
            try {
                searchResults.clear();
                if (results.size() >= 50) {
                    searchResults.addAll(new ArrayList<>(results.subList(0, 50)));
                } else {
                    searchResults.addAll(results);
                }

                updateAdapter();
                // No local match clears the label and asks the server. Otherwise the label is
                // shown so the user can still ask the server for this text.
                if (searchResults.isEmpty()) {
                    recentSearchedLabel.setVisibility(View.GONE);
                    searchOnServer(query);
                } else {
                    recentSearchedLabel.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    private void searchOnServer(String query) {
        // Without a network connection only a toast is shown; searchPending stays unchanged and no
        // timeout is set.
        if (WeatherUtils.isNetworkAvailable(this)) {
            serverQuery = query;
            progressBar.setVisibility(View.VISIBLE);
            searchPending = true;
            DebugLog.loge("searchOnServer");
            RequestSender sender = new RequestSender();
            // The query is passed as the request tag, so onSuccess receives it as searchText and
            // can match the response to its text.
            sender.sendTypedRequestWithTag(UrlBuilder.geocodeAddressUrl(query),
                    "SEARCH_ADDRESS", true, this,
                    RequestType.LOCATION_REQUEST, query);

            resetSearchTimeout();
        } else {
            // Show toast network error
            Toast.makeText(getActivityContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * reset search timeout
     */
    public void resetSearchTimeout() {
        // The handler is created on first use. Removing the runnable before posting keeps only the
        // latest request's 10-second timer active.
        if (searchTimeoutHandler == null)
            searchTimeoutHandler = new Handler();

        searchTimeoutHandler.removeCallbacks(timeoutRunnable);

        searchTimeoutHandler.postDelayed(timeoutRunnable, TIME_OUT_DELAY);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the results were already saved. Otherwise it hides the progress bar,
            // runs the local search again on the trimmed text, and then clears serverQuery.
            if (searchPending) {
                searchPending = false;
                DebugLog.loge("Time out search address");
                progressBar.setVisibility(View.GONE);
                // search local
                searchLocally(searchInput.getText().toString().trim());
                serverQuery = "";
            }
        }
    };


    private void saveSearchResults(String requestedQuery, ResultSearch resultSearch) {
        // Nothing is saved for a null or empty query or for missing results. Each result is
        // converted on its own, so one that lacks geometry is skipped and the rest are still
        // stored, with country_name left empty.
        if (requestedQuery == null || requestedQuery.isEmpty() || resultSearch == null
                || resultSearch.getResults() == null)
            return;
        final SearchAddress searchAddress = new SearchAddress();
        searchAddress.key = WeatherUtils.toSearchKey(requestedQuery);
        List<SearchAddressEntity> searchAddressEntities = new ArrayList<>();
        for (int i = 0; i < resultSearch.getResults().size(); i++) {
            try {
                Address data = resultSearch.getResults().get(i);
                SearchAddressEntity data_search = new SearchAddressEntity();
                data_search.address_name = data.getFormatted_address();
                data_search.country_name = "";
                data_search.latitude = data.getGeometry().getLocation().getLat();
                data_search.longitude = data.getGeometry().getLocation().getLng();
                searchAddressEntities.add(data_search);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        searchAddress.results = searchAddressEntities;
        // The save runs on the io scheduler, and searchAfterSave then runs on the main thread.
        ApplicationModules.getInstants().saveAddressSearched(this, searchAddress)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(obj -> searchAfterSave(requestedQuery, obj));
    }

    private void searchAfterSave(String query, Object obj) throws Exception {
        // Continues only if the text still matches (ignoring outer spaces) and the timeout has not
        // fired. Clearing searchPending here makes a later timeout do nothing.
        if (query.trim().equals(currentQuery.trim()) && searchPending) {
            searchPending = false;
            ApplicationModules.getInstants().searchLocal(this, query,
                    (q, results) -> showLocalResults(q, results));
        }
    }

    /**
     * Ends the server path: the progress bar is hidden and serverQuery is cleared so later local
     * searches for the same text run again. Unlike the local path, results are not capped at 50,
     * and a toast appears when there are none.
     */
    private void showLocalResults(String query, List<Address> results) {
        progressBar.setVisibility(View.GONE);
        recentSearchedLabel.setVisibility(View.GONE);
        serverQuery = "";

        String currentSearchText = searchInput.getText().toString().trim();
        if (currentSearchText.equals(query.trim())) {
            try {
                searchResults.clear();
                searchResults.addAll(results);

                updateAdapter();
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
            if (searchResults.isEmpty()) {
                UtilsLib.showToast(getActivityContext(), getString(R.string.lbl_no_result_found));
            }
        }
    }

    @Override
    public synchronized void finishOnce() {
        finishActivity();
    }

    private void finishActivity() {
        this.finish();
    }


    @Override
    public void onSuccess(RequestType requestType, String jsonString, String searchText) {
        // Only location responses are handled here; searchText is the tag given in searchOnServer.
        super.onSuccess(requestType, jsonString, searchText);
        DebugLog.logd("searchText: " + searchText);
        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            ResultSearch resultSearch = parseSearchResult(jsonString);
            if (resultSearch != null) {
                saveSearchResults(searchText, resultSearch);
            }


        }
    }


    /**
     * Returns null on any parse error. onSuccess then saves nothing and searchPending stays true,
     * so the progress bar stays until the timeout hides it.
     */
    private ResultSearch parseSearchResult(String jsonSearch) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(jsonSearch, JsonObject.class);

            ResultSearch search = gson.fromJson(jsonObject, new TypeToken<ResultSearch>() {
            }.getType());
            return search;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onItemAction(View view, int position, boolean done) {
        // Checks the tapped result against the saved list by formatted address, ignoring case. If
        // it is already saved, the activity finishes without setting a result, so the caller's
        // RESULT_OK branch does not run.
        if (view.getId() == R.id.ll_item_search) {
            boolean isAddedAddress = false;
            if (Preference.getAddressList(this) != null) {
                for (int i = 0; i < Preference.getAddressList(this).size(); i++) {
                    Address address = Preference.getAddressList(this).get(i);
                    if ((searchResults.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address())
                            & (address.getFormatted_address() != null))) {
                        isAddedAddress = true;
                        break;
                    }
                }
            }
            if (!isAddedAddress) {
                // The new address is saved before returning, because the caller reads the list
                // again from Preference. It is also passed back as "KEY_ADD_ADDRESS_SEARCH".
                Preference.saveAddress(this, searchResults.get(position));
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                resultIntent.putExtra("KEY_ADD_ADDRESS_SEARCH", searchResults.get(position));

            }
            finish();
        }
    }

}
