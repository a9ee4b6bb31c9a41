/*
 * Drives which saved address the radar screen shows. It re-reads the address list from
 * ApplicationModules on each operation and keeps a current index plus the id of the shown address.
 * It pushes the chosen address to the attached RadarView. loadSavedSelection restores the
 * selection by id, selectByAddress selects by formatted text, and selectNext and selectPrevious
 * step through the list with wrap-around; all of them end in showSelectedAddress.
 */
package com.weather.forecast.radar.today.activities.radar;

import android.content.Context;

import com.weather.forecast.radar.today.base.BasePresenter;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.models.location.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker extends BasePresenter<RadarView> {
    /**
     * Position of the shown address in addresses; showSelectedAddress clamps it whenever it is
     * past the end.
     */
    private int selectedIndex = 0;
    private List<Address> addresses = new ArrayList<>();
    /**
     * Id of the shown address. It starts as the constructor value and is rewritten by
     * showSelectedAddress, so it stays in step with selectedIndex.
     */
    private String selectedId;
    private Context context;

    AddressPicker(Context context, String selectedId) {
        this.selectedId = selectedId;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Restores the selection whose id equals selectedId. An empty id or a null list leaves the
     * index at its current value and shows nothing.
     */
    void loadSavedSelection() {

        reloadAddresses();

        if (selectedId.isEmpty() || addresses == null) {
            return;
        }

        for (int i = 0; i < addresses.size(); i++) {
            Address address = addresses.get(i);
            if (address == null) {
                continue;
            }

            // Exceptions while reading an entry's id are swallowed, so the loop moves on to the
            // next entry.
            try {

                if (ApplicationModules.getAddressId(address).equals(selectedId)) {
                    selectedIndex = i;
                    showSelectedAddress();
                    return;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Replaces the cached list and shows the navigation arrows only when there are two or more
     * addresses to step between.
     */
    private void reloadAddresses() {
        addresses = ApplicationModules.getAddressList(context);

        if (getView() == null || addresses == null) {
            return;
        }

        if (addresses.size() > 1) {
            getView().setNavigationArrowsVisible(true);
        } else {
            getView().setNavigationArrowsVisible(false);
        }
    }

    /**
     * Clamps the index before reading the list, for example size 3 with index 5 becomes 2, then
     * reports the address and records its id. Any exception ends the call silently.
     */
    private void showSelectedAddress() {

        try {

            if (addresses.isEmpty()) {
                return;
            }

            if (selectedIndex >= addresses.size()) {
                selectedIndex = addresses.size() - 1;
            }

            addresses = ApplicationModules.getAddressList(context);

            Address address = addresses.get(selectedIndex);

            selectedId = ApplicationModules.getAddressId(address);

            if (getView() != null) {
                getView().onAddressSelected(address);
            }
        } catch (Exception ex) {
        }
    }

    String getFirstAddressText() {
        addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            return addresses.get(0).getFormatted_address();
        } else {
            return "";
        }
    }

    /**
     * If no formatted address matches, selectedIndex is left unchanged and the current address is
     * shown again.
     */
    void selectByAddress(String addressText) {
        reloadAddresses();

        if (addresses == null || addressText == null) {
            return;
        }

        if (getView() == null) {
            return;
        }

        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getFormatted_address().equals(addressText)) {
                selectedIndex = i;
                break;
            }
        }

        showSelectedAddress();

    }

    /**
     * Wraps forward: with 3 addresses, index 2 becomes 0.
     */
    void selectNext() {

        addresses = ApplicationModules.getAddressList(context);

        if (addresses == null || addresses.isEmpty()) {
            return;
        }

        if (getView() == null) {
            return;
        }

        if (selectedIndex < addresses.size() - 1) {
            selectedIndex++;
        } else {
            selectedIndex = 0;
        }

        showSelectedAddress();
    }

    /**
     * Wraps backward: with 3 addresses, index 0 becomes 2.
     */
    void selectPrevious() {

        addresses = ApplicationModules.getAddressList(context);

        if (addresses == null || addresses.isEmpty()) {
            return;
        }

        if (getView() == null) {
            return;
        }

        if (selectedIndex > 0) {
            selectedIndex--;
        } else {
            selectedIndex = addresses.size() - 1;
        }

        showSelectedAddress();

    }

}
