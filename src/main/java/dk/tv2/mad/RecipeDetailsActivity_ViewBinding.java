/*
 * Binds nine views found in the source view to the fields of a RecipeDetailsActivity, looking each
 * up by its id. unbind nulls the same fields again. Each lookup throws when the id is missing or
 * the view has a different type. The string names the field in that error.
 */
package dk.tv2.mad;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.tv2.food.R;

public class RecipeDetailsActivity_ViewBinding implements Unbinder {
    private RecipeDetailsActivity target;

    /**
     * The fields are set when this is constructed, so the layout must already be inflated in
     * source.
     */
    public RecipeDetailsActivity_ViewBinding(RecipeDetailsActivity target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mTVShow = Utils.findRequiredViewAsType(source, R.id.text_tv_show, "field 'mTVShow'", TextView.class);
        target.mTopImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mTopImage'", ImageView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.mDifficultyLevel = Utils.findRequiredViewAsType(source, R.id.text_difficulty, "field 'mDifficultyLevel'", TextView.class);
        target.mNumberOfPerson = Utils.findRequiredViewAsType(source, R.id.text_persons, "field 'mNumberOfPerson'", TextView.class);
        target.mPreparationTime = Utils.findRequiredViewAsType(source, R.id.text_preparation_time, "field 'mPreparationTime'", TextView.class);
    }

    @Override
    public void unbind() {
        RecipeDetailsActivity target = this.target;
        // A second unbind throws, because the first one has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // This drops the reference to the activity before its fields are cleared.
        this.target = null;

        target.mTitle = null;
        target.mTVShow = null;
        target.mTopImage = null;
        target.mToolbar = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mDifficultyLevel = null;
        target.mNumberOfPerson = null;
        target.mPreparationTime = null;
    }
}
