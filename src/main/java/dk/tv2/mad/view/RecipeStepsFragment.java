package dk.tv2.mad.view;

import android.os.Bundle;
import android.support.v4.b.i;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.common.base.j;

import dk.tv2.food.R;
import dk.tv2.mad.analytics.AdRequestFactory;
import dk.tv2.mad.widget.StepsLayout;

import java.util.regex.Pattern;

/**
 * Shows recipe steps, passed as one "|"-separated string in "data", with an inline ad.
 */
public class RecipeStepsFragment extends i {
	private Unbinder unbinder;

	@BindView
	PublisherAdView mStepAd;

	@BindView
	StepsLayout mStepsLayout;

	public RecipeStepsFragment() {}

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_recipe_steps, container, false);
		unbinder = ButterKnife.a(this, view);
		return view;
	}

	@Override
	public final void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);

		String data = p.getString("data");
		// Null or empty data leaves the steps layout untouched.
		if (!j.a(data)) {
			// Quoted because "|" alone is regex alternation and would split between every
			// character.
			String[] steps = data.split(Pattern.quote("|"));
			mStepsLayout.setSteps(steps);
		}

		mStepAd.a(AdRequestFactory.createAdRequest(g()));
	}

	@Override
	public final void b(boolean isVisibleToUser) {
		super.b(isVisibleToUser);
		// Can run before the view exists or after unbinding, when the field is null.
		if (mStepAd == null) {
			return;
		}

		if (isVisibleToUser) {
			mStepAd.a.d();
		} else {
			mStepAd.a.c();
		}
	}

	@Override
	public final void o() {
		super.o();

		mStepAd.a.c();
	}

	@Override
	public final void n() {
		super.n();

		mStepAd.a.d();
	}

	@Override
	public final void e() {
		// Ad teardown must precede clearing the bindings, which sets mStepAd to null.
		mStepAd.a.a();
		super.e();
		unbinder.a();
	}
}
