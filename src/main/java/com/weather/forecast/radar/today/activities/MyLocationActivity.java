/*
 * Shows the saved addresses in a list and lets the user switch current-location use on or off, add
 * addresses through SearchLocationActivity, and delete addresses in an edit mode before returning
 * a result to the caller. Whenever the list may have changed (a search result or an adapter data
 * change), it is read again from Preference and a new LocationAdapter is built around it.
 * addressListChanged records any change so the result Intent can carry the
 * "KEY_ADDRESS_LIST_BE_CHANGED" extra. editMode decides which of the edit and delete buttons is
 * visible. Tapping an address finishes with that address's formatted text.
 */
package com.weather.forecast.radar.today.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.radar.today.adapter.LocationAdapter;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.AdHelper;
import com.weather.forecast.radar.today.helpers.NotificationHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.service.OngoingNotificationService;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.radar.today.weather.listener.ItemActionListener;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends BaseActivity implements LocationAdapter.LocationActionListener, ItemActionListener {

    /**
     * When true, the adapter lets the user select rows for deletion and the delete button takes
     * the place of the edit button.
     */
    private boolean editMode = false;
    private LinearLayout bannerLayout;
    private ToggleButton currentLocationToggle;
    private ImageView editButton;
    private ImageView deleteButton;
    private RecyclerView recyclerView;
    private LocationAdapter adapter;
    private LinearLayout addLocationLayout;
    Toolbar toolbar;
    /**
     * Each reload assigns a new list object, and a new adapter is created for it rather than the
     * old list being refilled.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * Starts as the first saved address; onActivityResult and onDataChanged compare against it to
     * decide whether the ongoing notification must be restarted.
     */
    private Address selectedAddress;
    private boolean currentLocationEnabled = false;
    /**
     * Set by a toggle, an add or a delete; finishWithResult and onItemAction then add
     * "KEY_ADDRESS_LIST_BE_CHANGED" to the result.
     */
    private boolean addressListChanged = false;
    private ImageView darkBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is loaded on every resume, not only at creation.
        loadBanner();
    }

    private void loadBanner() {
        if (BuildFlags.isProduction) {
            AdHelper.showAdView(bannerLayout, AppState.bannerAdTop);
        }
    }

    private void initViews() {
        // A null stored list and an empty one both become a new empty list, so later code can call
        // size() without a null check.
        if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            addressList = Preference.getAddressList(this);
        } else {
            addressList = new ArrayList<>();
        }
        if (addressList.size() > 0) {
            selectedAddress = addressList.get(0);
        }
        toolbar = findViewById(R.id.toolbar_edit);
        bannerLayout = findViewById(R.id.ll_banner_edit);
        addLocationLayout = findViewById(R.id.ll_add_location);
        currentLocationToggle = findViewById(R.id.tg_current_location);
        editButton = findViewById(R.id.iv_edit_location);
        deleteButton = findViewById(R.id.iv_delete_location);
        recyclerView = findViewById(R.id.rv_my_location);
        darkBackground = findViewById(R.id.iv_dark_background);
        // The activity is passed twice, once as LocationActionListener and once as
        // ItemActionListener, so list changes come back through onDataChanged and row taps through
        // onItemAction.
        adapter = new LocationAdapter(this, addressList, editMode, this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The delete button starts hidden because editMode starts false.
        deleteButton.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        currentLocationToggle.setChecked(currentLocationEnabled);
        // The listener is attached after setChecked, so restoring the saved state does not count
        // as a user change or set addressListChanged.
        currentLocationToggle.setOnCheckedChangeListener(this::onCurrentLocationToggled);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        editButton.setOnClickListener(this::onEditClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        addLocationLayout.setOnClickListener(this::onAddLocationClick);

        // The edit button is shown only when there is at least one saved address to edit.
        if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
        updateDarkBackground();
    }

    /**
     * Saves the choice, refreshes current-location weather and, if the ongoing notification is on,
     * restarts it so it follows the new location source.
     */
    private void onCurrentLocationToggled(CompoundButton buttonView, boolean isChecked) {
        addressListChanged = true;
        if (isChecked) {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
            currentLocationEnabled = true;
        } else {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getActivityContext());
            currentLocationEnabled = false;
        }
        WeatherUtils.syncCurrentLocationWeather(getActivityContext());
        if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())) {
            OngoingNotificationService.startOngoingNotification(getActivityContext(), new Intent());
        }

    }

    private void onBackClick(View v) {
        finishWithResult();
    }

    private void onEditClick(View v) {
        enterEditMode();
    }

    /**
     * In edit mode the delete button also acts as "done": with nothing selected it leaves edit
     * mode and restores the edit button; otherwise the adapter shows its delete dialog.
     */
    private void onDeleteClick(View v) {
        if (adapter != null) {
            if (adapter.hasNoSelection()) {
                editMode = false;
                deleteButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                adapter.setEditMode(editMode);
            } else {
                adapter.showDeleteDialog(0);
            }
        }
    }

    private void onAddLocationClick(View v) {
        Intent intent = new Intent(this, SearchLocationActivity.class);
        // 115 is the request code that onActivityResult checks.
        startActivityForResult(intent, 115);
    }

    public void updateDarkBackground() {
        // The overlay follows the stored "KEY_DARK_BACKGROUND_ENABLE" flag, which defaults to off.
        boolean isDarkTheme = SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkTheme) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public synchronized void finishOnce() {
        finishWithResult();
    }

    /**
     * Keeps the screen open with only a toast when there is neither a saved address nor current
     * location, so the screen cannot be left without any location source.
     */
    private void finishWithResult() {
        boolean isCurrentLocationEnable = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        // Example: an empty list with the toggle off shows the toast; one saved address, or the
        // toggle on, sets RESULT_OK and finishes.
        if (!(Preference.getAddressList(getActivityContext()) != null && Preference.getAddressList(getActivityContext()).size() != 0) && !isCurrentLocationEnable) {
            Toast.makeText(getActivityContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();

        } else {
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);
           if(addressListChanged)
            resultIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the search screen is handled. Picking an address that is
        // already saved finishes that screen without RESULT_OK, so nothing is reloaded here.
        if (resultCode == RESULT_OK && requestCode == 115) {
            addressListChanged = true;
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                addressList = Preference.getAddressList(this);
            } else {
                addressList = new ArrayList<>();
            }
            // Rows selected in edit mode are carried over to the new adapter, so rebuilding it
            // does not clear what the user had checked.
            List<String> selectedList = new ArrayList<>();
            if (this.adapter != null) {
                selectedList = this.adapter.getSelected();
            }
            this.adapter = new LocationAdapter(this, addressList, this.editMode, this, this);
            this.adapter.setSelected(selectedList);
            recyclerView.setAdapter(adapter);
            this.adapter.notifyDataSetChanged();
            // Shows the button that fits the current mode when the list is non-empty; when it is
            // empty, both buttons are hidden.
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                if (this.editMode) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                }
            } else {
                editButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
            // If no address had been selected and location service is off, the first address
            // becomes selectedAddress and the notification is restarted.
            if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())) {
                if (selectedAddress == null && (!WeatherUtils.isLocationServiceOn(getActivityContext()))) {
                    if (addressList.size() > 0) {
                        selectedAddress = addressList.get(0);
                    }
                    OngoingNotificationService.startOngoingNotification(getActivityContext(), new Intent());
                }
            }
        }
    }

    /**
     * Repeated taps while already in edit mode do nothing. A missing adapter is created; an
     * existing one is switched into edit mode in place.
     */
    private void enterEditMode() {
        if (!editMode) {
            editMode = true;
            deleteButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));
            if (adapter == null) {
                adapter = new LocationAdapter(this, addressList, editMode, this, this);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setEditMode(editMode);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemAction(View view, int position, boolean done) {
        // Only taps on the row view count as a choice. The chosen formatted address is returned as
        // "KEY_FORMATTED_ADDRESS", and the empty-list guard of finishWithResult is skipped.
        if (view.getId() == R.id.ll_my_location) {
            Intent resultIntent = new Intent();
            if(addressListChanged)
            resultIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            resultIntent.putExtra("KEY_FORMATTED_ADDRESS", addressList.get(position).getFormatted_address());
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same guard as the toolbar arrow.
        finishWithResult();
    }

    @Override
    public void onDataChanged() {
        // Called by the adapter after the stored list changes. Outside edit mode, the current list
        // and adapter are kept as they are.
        if (editMode) {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                addressList = Preference.getAddressList(this);
            } else {
                addressList = new ArrayList<>();
            }
            adapter = new LocationAdapter(this, addressList, editMode, this, this);
            recyclerView.setAdapter(adapter);
        }
        addressListChanged = true;
        // With no addresses left, the edit controls are hidden and selectedAddress is cleared. The
        // notification is restarted if it is on and current location is off.
        if (addressList.size() == 0) {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            selectedAddress = null;
            if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext()) && !currentLocationToggle.isChecked()) {
                NotificationHelper.startOngoingNotification(this);
            }
        } else {
            if (this.editMode) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }
            if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())) {
                // Restarts the notification only when location service is off and the first
                // remaining address differs from selectedAddress, for example after the address at
                // the head of the list was deleted.
                if (!WeatherUtils.isLocationServiceOn(getActivityContext()) && selectedAddress != null && !selectedAddress.getFormatted_address().equals(addressList.get(0).getFormatted_address())) {
                    NotificationHelper.startOngoingNotification(this);
                }
            }

        }
    }
}
