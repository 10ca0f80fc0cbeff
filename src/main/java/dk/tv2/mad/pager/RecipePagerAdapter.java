/*
 * Supplies a two-page view pager for a recipe's ingredients and steps. PagerTab fixes page order,
 * titles and fragment classes. The constructor stores the two strings in the same order, so page
 * index, enum ordinal and argument index line up. getItem creates the tab's fragment with its
 * string passed under the "data" key.
 */
package dk.tv2.mad.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import dk.tv2.food.R;
import dk.tv2.mad.view.RecipeIngredientsFragment;
import dk.tv2.mad.view.RecipeStepsFragment;

public final class RecipePagerAdapter extends FragmentPagerAdapter {
	public static enum PagerTab {
		INGREDIENTS(R.string.ingredients, RecipeIngredientsFragment.class), STEPS(R.string.steps, RecipeStepsFragment.class);

		int titleRes;
		Class<? extends Fragment> fragmentClass;

		PagerTab(int titleRes, Class<? extends Fragment> klass) {
			this.titleRes = titleRes;
			fragmentClass = klass;
		}
	}

	private Context context;
	// The tab arguments, in tab order, belong to this adapter alone.
	private final String[] arguments;

	public RecipePagerAdapter(Context context, FragmentManager fm, String ingredients, String steps) {
		super(fm);

		this.context = context;

		arguments = new String[] { ingredients, steps };
	}

	@Override
	final public Fragment getItem(int index) {
		// An index outside 0..1 throws ArrayIndexOutOfBoundsException.
		PagerTab pagerTab = PagerTab.values()[index];
		Bundle bundle = new Bundle();
		bundle.putString("data", arguments[pagerTab.ordinal()]);
		// The bundle becomes the new fragment's arguments.
		return Fragment.instantiate(context, pagerTab.fragmentClass.getName(), bundle);
	}

	@Override
	final public int getCount() {
		// The count follows the enum, so adding a tab also needs a matching entry in arguments.
		return PagerTab.values().length;
	}

	@Override
	final public CharSequence getPageTitle(int index) {
		return context.getString((PagerTab.values()[index]).titleRes);
	}
}
