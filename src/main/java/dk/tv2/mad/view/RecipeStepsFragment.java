/*
 * Fragment showing a recipe's steps with one inline ad. The "data" argument is a single string
 * whose steps are separated by "|"; it is split and passed to StepsLayout, and then the ad loads.
 * Pausing, resuming and destroying the ad follow the same lifecycle as the ingredients fragment.
 */
package dk.tv2.mad.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.common.base.Strings;

import dk.tv2.food.R;
import dk.tv2.mad.analytics.AdRequestFactory;
import dk.tv2.mad.widget.StepsLayout;

import java.util.regex.Pattern;

public class RecipeStepsFragment extends Fragment {
	private Unbinder unbinder;

	@BindView(R.id.ad_inline_step)
	PublisherAdView mStepAd;

	@BindView(R.id.container_steps)
	StepsLayout mStepsLayout;

	public RecipeStepsFragment() {}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recipe_steps, container, false);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String data = getArguments().getString("data");
		// For a null or empty argument the steps layout is left untouched, but the ad still loads.
		if (!Strings.isNullOrEmpty(data)) {
			// Quoting is needed because a bare "|" is regex alternation; "Boil|Serve" gives
			// ["Boil", "Serve"], and trailing empty pieces are dropped.
			String[] steps = data.split(Pattern.quote("|"));
			mStepsLayout.setSteps(steps);
		}

		mStepAd.loadAd(AdRequestFactory.createAdRequest(getActivity()));
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (mStepAd == null) {
			return;
		}

		if (isVisibleToUser) {
			mStepAd.resume();
		} else {
			mStepAd.pause();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();

		mStepAd.pause();
	}

	@Override
	public final void onResume() {
		super.onResume();

		mStepAd.resume();
	}

	@Override
	public final void onDestroyView() {
		// Destroy the ad first, because unbind nulls mStepAd.
		mStepAd.destroy();
		super.onDestroyView();
		unbinder.unbind();
	}
}
