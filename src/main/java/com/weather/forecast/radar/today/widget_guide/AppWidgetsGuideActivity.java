/*
 * Lists every widget style as a two-column preview grid and shows add-widget instructions on
 * demand. onCreate fills the preview list, hands it to AppWidgetPreviewAdapter with this activity
 * as the click listener, and then applies the dark background flag. A preview tap or the guide
 * menu item opens AppWidgetsGuideFragment, hides that menu item and changes the title; back
 * restores both. The settings menu item launches AppWidgetSettingActivity.
 */
package com.weather.forecast.radar.today.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.utility.SharedPreference;
import com.weather.forecast.radar.today.helpers.AdHelper;
import com.weather.forecast.radar.today.helpers.FragmentHelper;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.OnPreviewClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;

    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;

    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;

    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    /**
     * Set in onCreateOptionsMenu. It can still be null if a preview is tapped before the menu
     * exists, so each use checks it.
     */
    private Menu menu;
    /**
     * The same object as this, kept for calls that take a Context.
     */
    private Context context;

    private AppWidgetPreviewAdapter previewAdapter;

    /**
     * Shared by reference with the adapter. loadWidgetPreviews runs before setupRecyclerView, so
     * the list is complete when the adapter is attached and no change notification is needed.
     */
    private List<WidgetGuideInfo> previewItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_widget);
        context = this;
        // Binding comes after setContentView and before any use of the views below.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadWidgetPreviews();
        setupRecyclerView();
        applyDarkBackground();
    }

    public void applyDarkBackground() {
        // Only the overlay's visibility changes here; no text colors are switched on this screen.
        if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    public void setupRecyclerView() {

        previewAdapter = new AppWidgetPreviewAdapter(context, previewItems, this);

        // Two columns, so the sixteen previews fill eight rows.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
        rvAppWidgets.setAdapter(previewAdapter);
    }

    private void loadWidgetPreviews() {
        // Clearing first keeps a repeated call from adding duplicate entries.
        previewItems.clear();

        // Each title is a localized label plus a size suffix; a label L gives "L [4x1]" for the
        // first entry.
        String normalWidget = getString(R.string.lbl_widget);

        String transparentWidget = getString(R.string.lbl_transparent_widget);

        // The eight standard sizes come first, then the same eight sizes in the transparent style.
        // Each entry gets its background from its own call to WeatherUtils.getPreviewBackground.
        previewItems.add(new WidgetGuideInfo(R.drawable.widget_preview_4x1,
                normalWidget + " [4x1]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.widget_preview_4x2,
                normalWidget + " [4x2]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.widget_preview_4x3,
                normalWidget + " [4x3]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.widget_preview_4x4,
                normalWidget + " [4x4]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.widget_preview_5x1,
                normalWidget + " [5x1]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.widget_preview_5x2,
                normalWidget + " [5x2]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.widget_preview_5x3,
                normalWidget + " [5x3]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.widget_preview_5x4,
                normalWidget + " [5x4]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.preview_transparent_widget_4x1,
                transparentWidget + " [4x1]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.preview_transparent_widget_4x2,
                transparentWidget + " [4x2]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.preview_transparent_widget_4x3,
                transparentWidget + " [4x3]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.preview_transparent_widget_4x4,
                transparentWidget + " [4x4]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.preview_transparent_widget_5x1,
                transparentWidget + " [5x1]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.preview_transparent_widget_5x2,
                transparentWidget + " [5x2]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.preview_transparent_widget_5x3,
                transparentWidget + " [5x3]",
                WeatherUtils.getPreviewBackground()));

        previewItems.add(new WidgetGuideInfo(R.drawable.preview_transparent_widget_5x4,
                transparentWidget + " [5x4]",
                WeatherUtils.getPreviewBackground()));
    }

    /**
     * Reached from both a preview tap and the guide menu item. The back stack is cleared before
     * the guide is pushed, and onBackPressed relies on a non-empty stack to know the guide is
     * open.
     */
    public synchronized void showWidgetGuide() {
        FragmentHelper.clearBackStack(getSupportFragmentManager());

        FragmentHelper.showFragment(
                AppWidgetsGuideFragment.newInstance(), true,
                "AppWidgetsGuideFragment", getSupportFragmentManager(), R.id.fragment_container);

        getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);

        if (menu != null) {
            // Hiding the item keeps the guide from being opened again from the menu while it is
            // showing. onBackPressed shows the item again.
            menu.findItem(R.id.action_widget_guide).setVisible(false);
        }
    }

    private void loadAds() {
        // Runs from onResume, so the banner is requested each time the screen returns to the
        // foreground, in production builds only.
        if (BuildFlags.isProduction) {
            AdHelper.showAdView(frAdsContainer, AppState.bannerAdTop);
        }
    }

    @Override
    public void onPreviewClick() {
        showWidgetGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.widget_guide_menu, menu);
        // Kept so showWidgetGuide and onBackPressed can toggle the guide item later.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Returning true marks the item as handled. Other ids, such as home, fall through to
        // super.
        if (itemId == R.id.action_widget_guide) {
            showWidgetGuide();
            return true;

        } else if (itemId == R.id.action_widget_settings) {

            // Opens the separate settings screen and leaves this back stack untouched.
            Intent intent = new Intent(context, AppWidgetSettingActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A non-empty stack means the guide is showing, so the menu item and title are restored
        // before super pops it. With an empty stack, super closes the activity and nothing is
        // reset.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            if (menu != null) {
                menu.findItem(R.id.action_widget_guide).setVisible(true);
            }

            getSupportActionBar().setTitle(R.string.lbl_app_widgets);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed through onBackPressed, so the toolbar arrow also pops the guide and
        // restores the title and menu.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
