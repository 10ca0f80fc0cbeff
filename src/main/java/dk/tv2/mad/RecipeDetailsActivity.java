/*
 * Shows one recipe, identified by the recipe_id extra that createIntent sets. onCreate finishes at
 * once if the extra is missing; otherwise it binds views and starts loader 0, whose query selects
 * that recipe by id. onLoadFinished fills the header, difficulty, servings, total time and
 * ingredients/steps pager from the first row, or closes the screen if there is none. It also
 * stores the title and share URL that the menu actions and analytics events read later.
 */
package dk.tv2.mad;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.mobile.Config;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.squareup.picasso.Callback;

import dk.lanrolia.RecipeCursorLoader;
import dk.tv2.food.R;
import dk.tv2.mad.analytics.Analytics;
import dk.tv2.mad.pager.RecipePagerAdapter;

import java.util.Map;
import java.util.Random;

public class RecipeDetailsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    private static final String TAG = RecipeDetailsActivity.class.getSimpleName();

    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.text_tv_show) TextView mTVShow;
    @BindView(R.id.image) ImageView mTopImage;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.tab_layout) TabLayout mTabLayout;
    @BindView(R.id.view_pager) ViewPager mViewPager;

    @BindView(R.id.text_difficulty) TextView mDifficultyLevel;
    @BindView(R.id.text_persons) TextView mNumberOfPerson;
    @BindView(R.id.text_preparation_time) TextView mPreparationTime;

    private String recipeId;
    /**
     * After the image loads, it zooms slowly from 1 to 1.2 over 15 s around a random pivot given
     * as fractions of the view's size; pivot 0.25, 0.75 zooms toward the lower left. Fill-after
     * keeps the final zoom.
     */
    private Callback imageCallback = new Callback.EmptyCallback() {
        @Override
        public void onSuccess() {

            Random rand = new Random();

            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                    Animation.RELATIVE_TO_SELF, rand.nextFloat(), Animation.RELATIVE_TO_SELF, rand.nextFloat());
            scaleAnimation.setDuration(15000);
            scaleAnimation.setFillAfter(true);
            mTopImage.startAnimation(scaleAnimation);
        }
    };
    /**
     * Filled in onLoadFinished and read by the menu, back and page-change events.
     */
    String recipeTitle;

    /**
     * Puts the recipe id under the recipe_id key, which is the only key onCreate checks.
     */
    public static Intent createIntent(Context context, String recipeId) {
        Intent intent = new Intent(context, RecipeDetailsActivity.class);
        intent.putExtra("recipe_id", recipeId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recipe_detail);

        Bundle extras = getIntent().getExtras();

        // Finishing before binding means no view, toolbar or loader is set up for a screen without
        // a recipe.
        if (extras == null || !extras.containsKey("recipe_id")) {
            finish();
            return;
        }

        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        recipeId = extras.getString("recipe_id");

        // restartLoader discards any existing loader 0, so the recipe is always queried again for
        // the current recipeId.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_recipe_details, menu);

        FavoritesStore store = App.getFavoritesStore();
        // The icon is chosen each time the menu is built; invalidateOptionsMenu after a toggle
        // rebuilds it so the icon flips.
        if (store.isFavorite(recipeId)) {
            menu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_favorite_yes);
        } else {
            menu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_favorite_no);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;

        case R.id.action_favorite:

            FavoritesStore store = App.getFavoritesStore();

            if (store.isFavorite(recipeId)) {
                // Favorites are reloaded from storage before this id is removed, so the save
                // writes the stored set minus this recipe.
                String removedId = recipeId;
                store.loadFavorites(this);
                store.favoriteIds.remove(removedId);
                store.saveFavorites(this);
                Map<String, String> analyticsProperties = ImmutableMap.of("RECIPE_TITLE", recipeTitle);
                Analytics.trackEvent("DETAILSPAGE_NOT_FAVORITE_RECIPE", analyticsProperties);
            } else {
                store.addFavorite(this, recipeId);
                Map<String, String> analyticsProperties = ImmutableMap.of("RECIPE_TITLE", recipeTitle);
                Analytics.trackEvent("DETAILSPAGE_FAVORITE_RECIPE", analyticsProperties);
            }

            invalidateOptionsMenu();
            return true;

        case R.id.action_share:

            // Returning false leaves the item unhandled when the loaded row has no share URL.
            if (Strings.isNullOrEmpty(shareUrl)) {
                return false;
            }

            Map<String, String> analyticsProperties = ImmutableMap.of("RECIPE_TITLE", recipeTitle);
            Analytics.trackEvent("DETAILSPAGE_SHARE_RECIPE", analyticsProperties);
            dk.tv2.mad.analytics.TrackingHelper.trackShare();

            // Build the share intent and open the chooser
            // The share text is the title and URL joined by one space. Example: title "Lasagne"
            // and URL u give "Lasagne u".
            String shareText = recipeTitle + " " + shareUrl;
            startActivity(ShareCompat.IntentBuilder.from(this).setText(shareText).setType("text/*").createChooserIntent());
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Set from the share_url column in onLoadFinished; null or empty turns sharing off.
     */
    private String shareUrl;

    /**
     * The Up button also calls this, so both ways back log the same event.
     */
    @Override
    public void onBackPressed() {

        Map<String, String> analyticsProperties = ImmutableMap.of("RECIPE_TITLE", recipeTitle);
        Analytics.trackEvent("DETAILSPAGE_GO_BACK", analyticsProperties);

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id is passed as a bound argument to the ? placeholder instead of being written into
        // the SQL text.
        return new RecipeCursorLoader(RecipeDetailsActivity.this, App.getDatabaseHelper().getReadableDatabase(), "SELECT * FROM recipes WHERE _id= ?",
                recipeId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {

        Cursor cursor2 = (Cursor) cursor;
        // moveToFirst is false when no row has this id, and the screen closes.
        if (!cursor2.moveToFirst()) {
            finish();
            return;
        }

        App.getImageLoader().load(cursor2.getString(cursor2.getColumnIndex("image_large"))).placeholder(R.drawable.detal_placeholder).into(mTopImage, imageCallback);

        mTVShow.setText(cursor2.getString(cursor2.getColumnIndex("tv_show")));
        recipeTitle = cursor2.getString(cursor2.getColumnIndex("title"));
        mTitle.setText(recipeTitle);

        shareUrl = cursor2.getString(cursor2.getColumnIndex("share_url"));

        // The share URL is handed to analytics only when the row has one.
        if (!Strings.isNullOrEmpty(shareUrl)) {
            dk.tv2.analytics.Analytics.start(RecipeDetailsActivity.this, "YOUR_ANALYTICS_APP_ID");
            dk.tv2.analytics.Analytics.setShareUrl(RecipeDetailsActivity.this, shareUrl);
        }

        if (!Strings.isNullOrEmpty(recipeTitle)) {
            dk.tv2.mad.analytics.TrackingHelper.trackScreen(recipeTitle, true);
        }

        String difficulty = cursor2.getString(cursor2.getColumnIndex("difficulty"));

        if (difficulty != null) {

            // Any value other than the three known ones leaves the text as it is; only a null
            // difficulty clears it.
            switch (difficulty) {
            case "easy":
                mDifficultyLevel.setText(R.string.easy);
                break;
            case "medium":
                mDifficultyLevel.setText(R.string.medium);
                break;
            case "hard":
                mDifficultyLevel.setText(R.string.hard);
                break;
            }

        } else {
            mDifficultyLevel.setText("");
        }

        int servings = cursor2.getInt(cursor2.getColumnIndex("servings"));
        // The servings count fills the persons format string, for example 4.
        mNumberOfPerson.setText(getString(R.string.persons, servings));

        int prepTime = cursor2.getInt(cursor2.getColumnIndex("preparation_time"));
        int cookTime = cursor2.getInt(cursor2.getColumnIndex("cooking_time"));
        // Total time is preparation plus cooking, for example 15 + 30 gives 45.
        mPreparationTime.setText(DurationFormatter.formatDuration(this, prepTime + cookTime));

        String ingredientGroups = cursor2.getString(cursor2.getColumnIndex("ingredient_groups"));
        String steps = cursor2.getString(cursor2.getColumnIndex("steps"));
        // The pager adapter gets the raw ingredient_groups and steps column strings, and the tabs
        // are built from its pages.
        mViewPager.setAdapter(new RecipePagerAdapter(this, getSupportFragmentManager(), ingredientGroups, steps));
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The page position is taken as the enum ordinal, so position 0 maps to the first
                // PagerTab constant and page order must match declaration order.
                RecipePagerAdapter.PagerTab tab = RecipePagerAdapter.PagerTab.values()[position];

                switch (tab) {
                case INGREDIENTS:
                    Map<String, String> analyticsProperties = ImmutableMap.of("RECIPE_TITLE", recipeTitle);
                    Analytics.trackEvent("DETAILSPAGE_SHOW_INGREDIENTS", analyticsProperties);
                    break;
                case STEPS:
                    analyticsProperties = ImmutableMap.of("RECIPE_TITLE", recipeTitle);
                    Analytics.trackEvent("DETAILSPAGE_SHOW_PREPARATIONSTEPS", analyticsProperties);
                    break;
                }
            }
        });
    }

    /**
     * Nothing is cleared here, so the views keep the values from the last load.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

}
