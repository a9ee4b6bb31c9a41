/*
 * Moves a home-screen widget between the saved addresses and loads weather for the chosen one.
 * Each widget's current index and address id are persisted through WidgetStore.saveWidgetAddress,
 * keyed by widget id. The next and previous methods read that stored index, step it with
 * wrap-around and save the result. They then broadcast an update to the provider class so the
 * widget redraws from the newly stored address.
 */
package com.weather.forecast.radar.today.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;

import java.util.List;

public class WidgetNavigator {
    /**
     * Resolves the address to its id first, then fetches stored weather under that id from the
     * shared ApplicationModules instance.
     */
    public WeatherEntity getWeatherForAddress(Context context, Address address) {
        return ApplicationModules.getInstants().getWeatherData(context,ApplicationModules.getAddressId(address));
    }

    /**
     * Clamps the requested position into the list and records it as the widget's selection; for a
     * list of 3, position -1 becomes 0 and 5 becomes 2. An empty list stores an empty id with
     * position 0 and returns null, so callers must handle null.
     */
    public Address selectAddress(Context context, int position, int widgetId) {
        int listSize;
        int selectedPosition;
        Address selectedAddress;
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (!addressList.isEmpty()) {
            listSize = addressList.size();
            if (position < 0)
                position = 0;
            selectedPosition = position;
            if (selectedPosition >= listSize)
                position = listSize - 1;
            selectedPosition = position;
            selectedAddress = addressList.get(selectedPosition);
            WidgetStore.saveWidgetAddress(context, widgetId, ApplicationModules.getAddressId(selectedAddress), selectedPosition);
            return selectedAddress;
        }
        WidgetStore.saveWidgetAddress(context, widgetId, "", 0);
        return null;
    }

    public void showNextAddress(Context context, int widgetId, Class className) {
        int length;
        int currentPosition;
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int position = WidgetStore.getWidgetAddressPosition(context, widgetId);
        DebugLog.loge("[" + widgetId + "]: " + position);
        if (!addresses.isEmpty()) {
            length = addresses.size();
            // At or past the last index the selection wraps to the first address; with 3
            // addresses, 2 goes to 0. A widget with no stored entry reads -1, which takes the else
            // branch and starts at index 0.
            if (position >= length - 1) {
                currentPosition = 0;
                WidgetStore.saveWidgetAddress(context, widgetId, ApplicationModules.getAddressId(addresses.get(currentPosition)), currentPosition);
            } else {
                currentPosition = position + 1;
                WidgetStore.saveWidgetAddress(context, widgetId, ApplicationModules.getAddressId(addresses.get(currentPosition)), currentPosition);
            }
        }
        // Runs even when the list is empty and nothing was saved, and redraws every instance of
        // the provider class, not only this widget.
        sendWidgetUpdate(context, className);

        DebugLog.loge("-> [" + widgetId + "]: " + WidgetStore.getWidgetAddressPosition(context, widgetId));
    }

    public void showPreviousAddress(Context context, int widgetId, Class className) {
        int length;
        int currentPosition;
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int position = WidgetStore.getWidgetAddressPosition(context, widgetId);
        DebugLog.loge("[" + widgetId + "]: " + position);
        if (!addresses.isEmpty()) {
            // Steps back only from 1..size-1. The value 0, the missing-entry value -1 and an index
            // left beyond a shrunk list all wrap to the last address; with 3 addresses, 0 goes to
            // 2.
            if (position > 0 && position <= addresses.size() - 1) {
                currentPosition = position - 1;
                WidgetStore.saveWidgetAddress(context, widgetId, ApplicationModules.getAddressId(addresses.get(currentPosition)), currentPosition);
            } else {
                length = addresses.size();
                currentPosition = length - 1;
                WidgetStore.saveWidgetAddress(context, widgetId, ApplicationModules.getAddressId(addresses.get(currentPosition)), currentPosition);
            }
        }
        sendWidgetUpdate(context, className);

        DebugLog.loge("-> [" + widgetId + "]: " + WidgetStore.getWidgetAddressPosition(context, widgetId));
    }

    public void sendWidgetUpdate(Context context, Class className) {
        Intent intent = new Intent(context, className);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, className));
        // No broadcast is sent when the provider has no placed instances.
        if (ids != null && ids.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }
}
