/*
 * Shows the four-step app widget guide as a swipeable pager with a dot indicator and a Next button
 * that becomes a finish button on the last page. onViewCreated builds the step list, hands it to
 * WidgetGuidePagerAdapter, ties the indicator to the pager and keeps the button's label and icon
 * in step with the selected page. Tapping the button advances one page, or on the last page hands
 * off to the activity's back handling. View fields are valid only between onCreateView and
 * onDestroyView, where the unbinder is released.
 */
package com.weather.forecast.radar.today.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.weather.forecast.radar.today.weather.indicator.CirclePageIndicatorLockScreen;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {
  public static AppWidgetsGuideFragment newInstance() {

    Bundle args = new Bundle();

    AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private Context context;

  private WidgetGuidePagerAdapter adapter;

  /**
   * The adapter holds this same list, so it must be filled before the adapter is created. The page
   * count and the last-page checks below both read its size.
   */
  private List<GuideStep> guideSteps = new ArrayList<>();

  @BindView(R.id.pager_widget_guide) ViewPager pagerWidgetGuide;
  @BindView(R.id.circle_pager) CirclePageIndicatorLockScreen circlePager;
  @BindView(R.id.tv_next_guide) TextView tvNextGuide;
  @BindView(R.id.iv_next_guide) AppCompatImageView ivNextGuide;

  private Unbinder unbinder;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_widget_guide, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    circlePager.setStrokeColor(Color.BLUE);
    circlePager.setFillColor(Color.BLUE);
    populateSteps();
    // Pages are managed by the activity's fragment manager, not this fragment's child fragment
    // manager.
    adapter = new WidgetGuidePagerAdapter(getActivity().getSupportFragmentManager(), guideSteps);
    pagerWidgetGuide.setAdapter(adapter);
    circlePager.setViewPager(pagerWidgetGuide);
    // The listener added below fires only when the page changes, so the label for the starting
    // page 0 is set by hand.
    updateNextButton(0);
    pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
      @Override public void onPageSelected(int position) {
        updateNextButton(position);
      }

      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void populateSteps() {
    // Clearing first keeps a recreated view from appending a second set of steps, which would make
    // the list eight long.
    guideSteps.clear();
    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
  }

  private void updateNextButton(int position) {
    // With four steps the last index is 3: positions 0 to 2 show Next with an arrow, and position
    // 3 shows the got-it label with a check.
    if (position == guideSteps.size() - 1) {
      tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
      ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
    } else {
      tvNextGuide.setText(getString(R.string.lbl_next));
      ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
    }
  }

  @OnClick(R.id.ll_next_page) void onNextGuide() {
    // On the last page there is nothing to advance to, so the tap is passed to the activity's back
    // handling instead.
    if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1) {
      getActivity().onBackPressed();
      return;
    }

    pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
  }

  // Swallows clicks on the container.
  @OnClick(R.id.rl_container) void fakeClick() {

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound views so nothing touches them after the view is gone; onCreateView binds
    // them again if the view is rebuilt.
    unbinder.unbind();
  }
}
