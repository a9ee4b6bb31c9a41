/*
 * Supplies the rows of an hourly-forecast app widget list, using the same load-and-page cycle as
 * the daily list but over hourly data. loadItems selects the widget's address, reads its weather
 * data, turns the location's offset into milliseconds and fills items with five hours of
 * ForecastItem rows, or with null placeholders. getViewAt reads the unit and the 12- or 24-hour
 * setting on each call. pageOffset advances when the widget's ID is queued in
 * WidgetStore.hourlyNextPageWidgetIds.
 */
package com.weather.forecast.radar.today.widgets.items;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.DataHour;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.widgets.WidgetStore;
import com.weather.forecast.radar.today.widgets.WidgetNavigator;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

public class HourlyViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;

    /**
     * Widget served, or INVALID_APPWIDGET_ID if the intent lacked the extra; used as the key for
     * every WidgetStore lookup.
     */
    private volatile int appWidgetId;
    /**
     * Rows of the current page, where a null entry is drawn as dashes; only positions 0 to 4 are
     * requested.
     */
    private volatile List<ForecastItem> items = new ArrayList<>();
    private volatile String addressName = "";
    private volatile String addressId;
    /**
     * Milliseconds added when formatting hour labels. It stays 0, or keeps the last parsed value,
     * when the offset text does not parse.
     */
    private volatile int utcOffsetMillis = 0;
    private WidgetNavigator addressLoader;
    /**
     * Zero-based page of five hours; reset on an address change, on wrap, or when placeholders are
     * shown.
     */
    private int pageOffset = 0;

    public HourlyViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetStore.getWidgetAddressId(this.context, appWidgetId);
        addressLoader = new WidgetNavigator();
    }

    @Override
    public void onCreate() {
        loadItems();
    }

    @Override
    public void onDataSetChanged() {

        // A pending request for this widget moves it to the next page
        if (WidgetStore.hourlyNextPageWidgetIds.contains(String.valueOf(appWidgetId))) {
            // Removing the ID means each queued request advances exactly one page.
            WidgetStore.hourlyNextPageWidgetIds.remove(String.valueOf(appWidgetId));
            pageOffset = pageOffset + 1;
        }


        loadItems();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Fixed at five; positions past items.size() are drawn without data.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item);

        if (WidgetStore.isLargeResolution(context)) {
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item_s8);
        }

        if (position <= items.size() - 1) {
            ForecastItem item = items.get(position);

            if (item != null) {
                rv.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getWeatherIcon(item.summary, item.icon, true));
                // The unit is read for each row rather than cached, so rows follow the current
                // setting. Values pass through fahrenheitToCelsius only when Fahrenheit is off.
                if (!WeatherUtils.isFahrenheitEnabled(context)) {

                    rv.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius
                            (item.tempMax))));

                } else {
                    rv.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round
                            (item.tempMax)));
                }
                // "hh:mm a" is the 12-hour pattern and "HH:mm" the 24-hour one; both are shifted
                // by utcOffsetMillis.
                if (WeatherUtils.isTwelveHourEnabled(context)) {
                    rv.setTextViewText(R.id.tv_day_item_widget_hourly, DateFormatter.formatDateWithOffset(item.time, utcOffsetMillis, "hh:mm a"));
                } else {
                    rv.setTextViewText(R.id.tv_day_item_widget_hourly, DateFormatter.formatDateWithOffset(item.time, utcOffsetMillis, "HH:mm"));
                }


            } else {

                // Placeholder rows show dashes and no icon; hourly rows have no minimum field.
                rv.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                rv.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                rv.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }

        // Every row carries the address name and ID for the list's click template.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        rv.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    /**
     * An hour has one temperature, stored as both min and max; only tempMax is displayed.
     */
    private ForecastItem createItem(DataHour hour) {
        ForecastItem item = new ForecastItem();

        item.icon = hour.getIcon();
        item.summary = hour.getSummary();
        // The source time is multiplied by 1000, turning seconds into milliseconds.
        item.time = hour.getTime() * 1000L;
        item.tempMin = hour.getTemperature();
        item.tempMax = hour.getTemperature();

        return item;
    }

    /**
     * Rebuilds items for the current address and page. items is cleared first. Real rows are
     * gathered in newItems and appended at the end, while placeholders go straight into items.
     */
    private void loadItems() {

        int addressPosition = WidgetStore.getWidgetAddressPosition(context, appWidgetId);
        Address address = addressLoader.selectAddress(context, addressPosition, appWidgetId);

        items.clear();
      List<ForecastItem> newItems = new ArrayList<>();
        if (address != null) {

            String newAddressId = ApplicationModules.getAddressId(address);
            // A different location starts again from its first page.
            if (!addressId.equals(newAddressId)) {
                pageOffset = 0;
            }

            addressId = newAddressId;

            WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
            if (weatherEntity != null) {
                // An offset of "5.5" gives 5.5 * 3600000 = 19800000 ms. Text that does not parse
                // leaves the previous value in place.
                try {
                    // Offset in hours converted to milliseconds
                    utcOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60f * 60f * 1000f);
                } catch (NumberFormatException e) {
                }
                addressName = address.getFormatted_address();

                // Wrap back to the first page once the page runs past the data
                if (((pageOffset - 1) * 5) >= weatherEntity.getHourly().getData()
                        .size() || (pageOffset * 5) >= weatherEntity.getHourly().getData()
                        .size()) {
                    // With 48 hours, offset 10 gives 50 >= 48 and wraps to 0; offset 9 gives 45
                    // and stays.
                    pageOffset = 0;
                }

                // Offset 9 with 48 hours starts at 45 and ends at 50, and the shift below moves
                // the start to 43.
                int startIndex = pageOffset * 5;
                int lastIndex = (pageOffset + 1) * 5;

                // Shift the window back so the last page stays full
                if (lastIndex >= weatherEntity.getHourly().getData().size()) {
                    // With 8 entries and offset 1, start is 5 and last is 10, so start becomes 5 -
                    // (10 - 8) = 3. With fewer than five entries it stays at 0.
                    startIndex = Math.max(0, startIndex - (lastIndex - weatherEntity.getHourly().getData().size()));
                }

                // Only indices below size are taken. In the example above that is 3 to 7,
                // which makes five items.
                for (int i = startIndex; i <= lastIndex; i++) {
                    // Unlike the daily list, the last entry is included; 43 to 47 gives five rows.
                    if (i < weatherEntity.getHourly().getData().size()) {
                        ForecastItem item = createItem(weatherEntity.getHourly().getData().get(i));
                        newItems.add(item);
                    }
                }

            } else {

                // The address exists but has no weather data, so placeholder rows are shown.
                fillPlaceholders();

            }

        } else {
           // No address is selected for this widget, so placeholder rows are shown.
           fillPlaceholders();
        }
        items.addAll(newItems);
    }

    /**
     * Resets the page and appends six nulls into the list that loadItems has just cleared.
     */
    private void fillPlaceholders() {
        pageOffset = 0;
        for (int i = 0; i <= 5; i++) {
            items.add(null);
        }

    }
}
