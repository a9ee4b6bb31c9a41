/*
 * Drop-down panel that shows the available radar types in a two-column grid. It loads the types
 * from RadarTypeProvider and the persisted choice from PreferenceHelper, then builds a
 * RadarTypeAdapter with itself as the tap listener. A tap is accepted only while the network is
 * connected; it then saves the type, moves the highlight and forwards the event to the radar
 * screen's listener. initView must run loadRadarTypes before setupList so the adapter starts with
 * the resolved selection.
 */
package com.weather.forecast.radar.today.activities.radar.dropmenu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.utility.UtilsLib;
import com.weather.forecast.radar.today.activities.radar.adapter.RadarTypeAdapter;
import com.weather.forecast.radar.today.base.BaseFrameView;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.models.radar.RadarType;
import com.weather.forecast.radar.today.utils.radar.RadarTypeProvider;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenuView extends BaseFrameView implements RadarTypeListener {
    private View rootView;
    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;
    private List<RadarType> radarTypes = new ArrayList<>();
    private String selectedType = "";
    /**
     * Outer listener from the radar activity package, a different interface from the dropmenu
     * RadarTypeListener that this class implements.
     */
    private com.weather.forecast.radar.today.activities.radar.RadarTypeListener listener;
    private Context context;

    public RadarDropMenuView(Context context, com.weather.forecast.radar.today.activities.radar.RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        initView();
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        loadRadarTypes();
        setupList();
    }

    /**
     * Requires a non-empty list from the provider when no type is stored, because get(0) throws on
     * an empty list.
     */
    private void loadRadarTypes() {
        radarTypes.clear();

        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));

        selectedType = PreferenceHelper.getRadarType(context);

        // With no stored choice, the first provided type becomes the default and is saved, so
        // later loads read it back.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void setupList() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_drop_menu);
        // Two columns, so the tiles fill the grid in pairs.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Offline taps only show a toast; the preference, the highlight and the outer listener
        // stay unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = radarType.type;
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);
        listener.onRadarTypeSelected(radarType);
    }

}
