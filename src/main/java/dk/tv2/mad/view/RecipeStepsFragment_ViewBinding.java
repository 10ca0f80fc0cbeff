/*
 * Binding class for RecipeStepsFragment: the constructor stores the steps layout and the ad in the
 * fragment, and unbind nulls them.
 */
package dk.tv2.mad.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.tv2.food.R;
import dk.tv2.mad.widget.StepsLayout;

public class RecipeStepsFragment_ViewBinding implements Unbinder {
  private RecipeStepsFragment target;

  public RecipeStepsFragment_ViewBinding(RecipeStepsFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has a different type.
    target.mStepsLayout = Utils.findRequiredViewAsType(source, R.id.container_steps, "field 'mStepsLayout'", StepsLayout.class);
    target.mStepAd = Utils.findRequiredViewAsType(source, R.id.ad_inline_step, "field 'mStepAd'", PublisherAdView.class);
  }

  @Override
  public final void unbind() {
    RecipeStepsFragment target = this.target;
    // Unbinding twice throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStepsLayout = null;
    target.mStepAd = null;
  }
}
