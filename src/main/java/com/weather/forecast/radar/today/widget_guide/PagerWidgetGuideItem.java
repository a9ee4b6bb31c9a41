/*
 * Displays a single guide step, its description and image, as one page of the widget guide pager.
 * newInstance stores the step in the arguments under "widgetGuide", onCreate reads it back, and
 * onViewCreated fills the bound views from it with Glide loading the image.
 */
package com.weather.forecast.radar.today.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.utility.DebugLog;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class PagerWidgetGuideItem extends Fragment {
  public static PagerWidgetGuideItem newInstance(GuideStep guide) {

    Bundle args = new Bundle();
    args.putParcelable("widgetGuide", guide);
    PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
    fragment.setArguments(args);
    return fragment;
  }

  @BindView(R.id.iv_step_of_guide) AppCompatImageView ivStepOfGuide;
  @BindView(R.id.tv_step_description) TextView tvStepDescription;

  private GuideStep guide;

  Unbinder unbinder;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Keeping the step in the arguments rather than a field set by the caller lets it survive
      // the system recreating the fragment.
      guide = getArguments().getParcelable("widgetGuide");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_widget_guide_item, container,false);
    unbinder = ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Requires the fragment to come from newInstance; without arguments guide stays null here.
    tvStepDescription.setText(guide.description);
    loadImage(getContext(),guide.iconRes, ivStepOfGuide);
  }

  public void loadImage(Context context, int resId, ImageView imageView) {
    try {
      // The same resource doubles as the placeholder, so the step image shows at once while Glide
      // centre-crops it. Any exception is logged, and the view is left unchanged.
      Glide.with(context)
          .load(resId)
          .apply(new RequestOptions().centerCrop()
              .placeholder(resId)
          .priority(Priority.IMMEDIATE))
          .into(imageView);
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
