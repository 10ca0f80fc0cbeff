package dk.tv2.mad.view;

import android.os.Bundle;
import android.support.v4.b.i;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.a.e;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.tv2.food.R;
import dk.tv2.mad.analytics.AdRequestFactory;
import dk.tv2.mad.model.IngredientGroup;
import dk.tv2.mad.widget.IngredientsLayout;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Shows a recipe's ingredient groups, passed as JSON in the "data" argument, with an inline ad.
 */
public class RecipeIngredientsFragment extends i {
    private Unbinder unbinder;

    @BindView
    PublisherAdView mIngredientsAd;

    @BindView
    IngredientsLayout mIngredientsLayout;

    public RecipeIngredientsFragment() {}

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
            View view = inflater.inflate(R.layout.fragment_recipe_ingredients, container, false);
            unbinder = ButterKnife.a(this, view);
            return view;
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        String data = p.getString("data");
        e gson = new e();
        // The anonymous subclass captures the generic List<IngredientGroup> type, which a plain
        // class literal would lose.
        Type type = new com.google.common.b.b_2<List<IngredientGroup>>(){}.a;

        List<IngredientGroup> ingredientGroups;
        // With no "data" argument the layout gets null and shows nothing.
        if (data == null) {
            ingredientGroups = null;
        } else {
            com.google.a.d.a_2 jsonReader = gson.a(new StringReader(data));
            ingredientGroups = gson.a(jsonReader, type);
            // Called after parsing to check the reader state once the list is read.
            e.a(ingredientGroups, jsonReader);
        }

        mIngredientsLayout.setIngredients(ingredientGroups);

        // The ad is requested after the ingredients are shown, using the host activity.
        mIngredientsAd.a(
                AdRequestFactory.createAdRequest(g())
        );
    }

    @Override
    public final void b(boolean isVisibleToUser) {
        super.b(isVisibleToUser);
        // This callback can arrive before the view is created or after bindings are cleared, when
        // the field is null.
        if (mIngredientsAd == null) {
            return;
        }

        if (isVisibleToUser) {
            mIngredientsAd.a.d();
        } else {
            mIngredientsAd.a.c();
        }
    }

    @Override
    public final void o() {
        super.o();

        mIngredientsAd.a.c();
    }

    @Override
    public final void n() {
        super.n();

        mIngredientsAd.a.d();
    }

    @Override
    public final void e() {
        // The ad is torn down before super and before the bindings are cleared, while
        // mIngredientsAd is still set.
        mIngredientsAd.a.a();
        super.e();
        unbinder.a();
    }
}
