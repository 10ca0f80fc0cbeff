/*
 * Fragment showing a recipe's ingredient groups plus one inline ad. onCreateView inflates the
 * layout and binds the views. onViewCreated then parses the "data" argument as a JSON list of
 * IngredientGroup, hands it to IngredientsLayout and loads the ad. Lifecycle callbacks and
 * visibility hints pause and resume the ad, and onDestroyView destroys it before clearing the
 * bindings.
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
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import dk.tv2.food.R;
import dk.tv2.mad.analytics.AdRequestFactory;
import dk.tv2.mad.model.IngredientGroup;
import dk.tv2.mad.widget.IngredientsLayout;

import java.lang.reflect.Type;
import java.util.List;

public class RecipeIngredientsFragment extends Fragment {
    private Unbinder unbinder;

    @BindView(R.id.ad_inline_ingredient)
    PublisherAdView mIngredientsAd;

    @BindView(R.id.container_ingredients)
    IngredientsLayout mIngredientsLayout;

    public RecipeIngredientsFragment() {}

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_recipe_ingredients, container, false);
            // Kept so onDestroyView can release the bound views.
            unbinder = ButterKnife.bind(this, view);
            return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() must be set by whoever creates the fragment; without a bundle this line
        // throws.
        String data = getArguments().getString("data");
        Gson gson = new Gson();
        // The anonymous subclass captures the generic List<IngredientGroup>, so Gson builds
        // IngredientGroup elements rather than untyped maps.
        Type type = new TypeToken<List<IngredientGroup>>(){}.getType();

        List<IngredientGroup> ingredientGroups;
        if (data == null) {
            ingredientGroups = null;
        } else {
            ingredientGroups = gson.fromJson(data, type);
        }

        mIngredientsLayout.setIngredients(ingredientGroups);

        mIngredientsAd.loadAd(
                AdRequestFactory.createAdRequest(getActivity())
        );
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the view is bound or after unbind, when the field is still
        // null.
        if (mIngredientsAd == null) {
            return;
        }

        if (isVisibleToUser) {
            mIngredientsAd.resume();
        } else {
            mIngredientsAd.pause();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        mIngredientsAd.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        mIngredientsAd.resume();
    }

    @Override
    public final void onDestroyView() {
        // Runs before unbind, because unbind sets mIngredientsAd to null.
        mIngredientsAd.destroy();
        super.onDestroyView();
        unbinder.unbind();
    }
}
