/*
 * Lets the user pick a widget background opacity with a seek bar read as a percentage, previewing
 * it live and saving it only when Apply is tapped. The stored opacity from WidgetPreferences seeds
 * both the seek bar and the preview alpha when the view is created. Moving the bar changes only
 * the preview. Apply writes the value back, refreshes the widgets and shows a toast. A
 * shared-preference flag decides whether the dark backdrop image is shown.
 */
package com.weather.forecast.radar.today.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.widgets.WidgetPreferences;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class ChangeOpacityFragment extends Fragment{
  public static ChangeOpacityFragment newInstance() {

    Bundle args = new Bundle();

    ChangeOpacityFragment fragment = new ChangeOpacityFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private Context context;

  @BindView(R.id.iv_background) ImageView ivBackground;
  @BindView(R.id.iv_background_preview) ImageView ivBackgroundPreview;
  @BindView(R.id.seek_bar_opacity) AppCompatSeekBar seekBarOpacity;
  @BindView(R.id.iv_dark_background) ImageView ivDarkBackground;

  Unbinder unbinder;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    // The stored opacity is a fraction and the bar works in hundredths: 0.75 becomes progress 75,
    // and the cast truncates, so 0.759 also becomes 75.
    seekBarOpacity.setProgress((int) (WidgetPreferences.getWidgetOpacity(context) * 100));
    ivBackgroundPreview.setAlpha(WidgetPreferences.getWidgetOpacity(context));
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 40 gives the preview an alpha of 0.4; nothing is saved until Apply.
        ivBackgroundPreview.setAlpha((float)seekBarOpacity.getProgress() / 100f);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    updateDarkBackground();
  }

  /**
   * Can be called again after the flag changes. A missing flag counts as disabled and hides the
   * image.
   */
  public void updateDarkBackground() {
    if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
      ivDarkBackground.setVisibility(View.GONE);
    } else {
      ivDarkBackground.setVisibility(View.VISIBLE);
    }
  }

  @OnClick(R.id.btn_apply) void onApply() {
    // Progress 60 is saved as 0.6, the inverse of the scaling done in onCreateView, and the
    // widgets are refreshed afterwards.
    WidgetPreferences.setWidgetOpacity(context, (float)seekBarOpacity.getProgress() / 100f);
    WeatherUtils.refreshWidgets(context);
    UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
  }

  // Swallows clicks on the container.
  @OnClick(R.id.rl_container) void fakeClick() {

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
