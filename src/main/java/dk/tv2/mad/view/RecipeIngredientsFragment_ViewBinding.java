/*
 * Binding class that pairs RecipeIngredientsFragment with its view. The constructor looks up both
 * required views by id and assigns them to the fragment's fields; unbind clears those fields once.
 */
package dk.tv2.mad.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.tv2.food.R;
import dk.tv2.mad.widget.IngredientsLayout;

public class RecipeIngredientsFragment_ViewBinding implements Unbinder {
  private RecipeIngredientsFragment target;

  public RecipeIngredientsFragment_ViewBinding(RecipeIngredientsFragment target, View source) {
    this.target = target;

    target.mIngredientsLayout = Utils.findRequiredViewAsType(source, R.id.container_ingredients, "field 'mIngredientsLayout'", IngredientsLayout.class);
    target.mIngredientsAd = Utils.findRequiredViewAsType(source, R.id.ad_inline_ingredient, "field 'mIngredientsAd'", PublisherAdView.class);
  }

  @Override
  public final void unbind() {
    RecipeIngredientsFragment target = this.target;
    // A second unbind call fails here, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the destroyed view.
    target.mIngredientsLayout = null;
    target.mIngredientsAd = null;
  }
}
