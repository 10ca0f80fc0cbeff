package dk.tv2.mad;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.b.ap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a.a.m;
import com.d.a.e;
import com.google.common.base.j;
import com.google.common.collect.l;

import dk.lanrolia.RecipeCursorLoader;
import dk.tv2.food.R;
import dk.tv2.mad.analytics.Analytics;
import dk.tv2.mad.pager.RecipePagerAdapter;

import java.util.Map;
import java.util.Random;

/**
 * Details for the one recipe id passed in the "recipe_id" extra. It loads the row through loader 0
 * and handles favourites, sharing and tab tracking.
 */
public class RecipeDetailsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    private static final String TAG = RecipeDetailsActivity.class.getSimpleName();

    @BindView TextView mTitle;
    @BindView TextView mTVShow;
    @BindView ImageView mTopImage;
    @BindView Toolbar mToolbar;
    @BindView TabLayout mTabLayout;
    @BindView ViewPager mViewPager;

    @BindView TextView mDifficultyLevel;
    @BindView TextView mNumberOfPerson;
    @BindView TextView mPreparationTime;

    private String recipeId;
    /**
     * Passed with the top image load. It zooms the image to 1.2x over 15 s, and setFillAfter keeps
     * it enlarged after the animation ends.
     */
    private e imageCallback = new e() {
        @Override
        public void a() {

            Random rand = new Random();

            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, rand.nextFloat(), rand.nextFloat());
            scaleAnimation.setDuration(15000);
            scaleAnimation.setFillAfter(true);
            mTopImage.startAnimation(scaleAnimation);
        }
    };
    String recipeTitle;

    /**
     * onCreate finishes straight away if an intent lacks this extra.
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

        // With no id there is nothing to load. The activity finishes before binding or starting
        // the loader, and the return stops the rest of onCreate.
        if (extras == null || !extras.containsKey("recipe_id")) {
            finish();
            return;
        }

        ButterKnife.bind(this);

        a(mToolbar);

        d().a().a(true);
        d().a().a();

        // recipeId must be set before the loader starts, because onCreateLoader uses it as the
        // query argument.
        recipeId = extras.getString("recipe_id");

        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_recipe_details, menu);

        // The icon follows the stored state every time the menu is built. invalidateOptionsMenu
        // after a toggle rebuilds it.
        FavoritesStore store = App.getFavoritesStore();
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
                String removedId = recipeId;
                // The stored favourites are reloaded first, so removing this id and saving keeps
                // the other saved entries.
                store.loadFavorites(this);
                store.favoriteIds.remove(removedId);
                store.saveFavorites(this);
                Map<String, String> analyticsProperties = l.a("RECIPE_TITLE", recipeTitle);
                Analytics.trackEvent("DETAILSPAGE_NOT_FAVORITE_RECIPE", analyticsProperties);
            } else {
                store.addFavorite(this, recipeId);
                Map<String, String> analyticsProperties = l.a("RECIPE_TITLE", recipeTitle);
                Analytics.trackEvent("DETAILSPAGE_FAVORITE_RECIPE", analyticsProperties);
            }

            invalidateOptionsMenu();
            return true;

        case R.id.action_share:

            if (j.a(shareUrl)) {
                return false;
            }

            Map<String, String> analyticsProperties = l.a("RECIPE_TITLE", recipeTitle);
            Analytics.trackEvent("DETAILSPAGE_SHARE_RECIPE", analyticsProperties);
            dk.tv2.mad.analytics.TrackingHelper.trackShare();

            // Build the share intent and open the chooser
            ap.a_2 builder = new ap.a_2(this);
            // The share text is the title and URL joined by one space. Example: title "Lasagne"
            // and URL u give "Lasagne u".
            String shareText = recipeTitle + " " + shareUrl;
            builder.a.putExtra("android.intent.extra.TEXT", (CharSequence) shareText);
            builder.a.setType("text/*");
            if (builder.c != null) {
                builder.a("android.intent.extra.EMAIL", builder.c);
                builder.c = null;
            }
            if (builder.d != null) {
                builder.a("android.intent.extra.CC", builder.d);
                builder.d = null;
            }
            if (builder.e != null) {
                builder.a("android.intent.extra.BCC", builder.e);
                builder.e = null;
            }
            // The action must match the number of streams. One stream or none forces SEND with
            // that single stream or no stream extra. More than one forces SEND_MULTIPLE with the
            // whole list.
            boolean multipleStreams = builder.f != null && builder.f.size() > 1;
            boolean isSendMultiple = builder.a.getAction().equals("android.intent.action.SEND_MULTIPLE");
            if (!multipleStreams && isSendMultiple) {
                builder.a.setAction("android.intent.action.SEND");
                if (builder.f != null && !builder.f.isEmpty()) {
                    builder.a.putExtra("android.intent.extra.STREAM", builder.f.get(0));
                } else {
                    builder.a.removeExtra("android.intent.extra.STREAM");
                }
                builder.f = null;
            }
            if (multipleStreams && !isSendMultiple) {
                builder.a.setAction("android.intent.action.SEND_MULTIPLE");
                if (builder.f != null && !builder.f.isEmpty()) {
                    builder.a.putParcelableArrayListExtra("android.intent.extra.STREAM", builder.f);
                } else {
                    builder.a.removeExtra("android.intent.extra.STREAM");
                }
            }

            // The chooser asks the user for a target every time.
            startActivity(Intent.createChooser(builder.a, builder.b));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private String shareUrl;

    @Override
    public void onBackPressed() {

        // The toolbar home item also ends up here, so both ways back are tracked.
        Map<String, String> analyticsProperties = l.a("RECIPE_TITLE", recipeTitle);
        Analytics.trackEvent("DETAILSPAGE_GO_BACK", analyticsProperties);

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m.a(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m.a();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // recipeId is bound as a selection argument instead of being put into the SQL text.
        RecipeCursorLoader loader = new RecipeCursorLoader(RecipeDetailsActivity.this, App.getDatabaseHelper().getReadableDatabase(), "SELECT * FROM recipes WHERE _id= ?",
                recipeId);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {

        Cursor cursor2 = (Cursor) cursor;
        // An empty result means no row has this id, so the screen closes instead of showing empty
        // fields.
        if (!cursor2.moveToFirst()) {
            finish();
            return;
        }

        App.getImageLoader().a(cursor2.getString(cursor2.getColumnIndex("image_large"))).a(R.drawable.detal_placeholder).a(mTopImage, imageCallback);

        mTVShow.setText(cursor2.getString(cursor2.getColumnIndex("tv_show")));
        recipeTitle = cursor2.getString(cursor2.getColumnIndex("title"));
        mTitle.setText(recipeTitle);

        shareUrl = cursor2.getString(cursor2.getColumnIndex("share_url"));

        if (!j.a(shareUrl)) {
            dk.tv2.analytics.Analytics.start(RecipeDetailsActivity.this, "YOUR_ANALYTICS_APP_ID");
            dk.tv2.analytics.Analytics.setShareUrl(RecipeDetailsActivity.this, shareUrl);
        }

        if (!j.a(recipeTitle)) {
            dk.tv2.mad.analytics.TrackingHelper.trackScreen(recipeTitle, true);
        }

        // Only easy, medium and hard set a text. Any other non-null value leaves the field as it
        // was.
        String difficulty = cursor2.getString(cursor2.getColumnIndex("difficulty"));

        if (difficulty != null) {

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
        // servings is the format argument of R.string.persons.
        mNumberOfPerson.setText(getString(R.string.persons, servings));

        int prepTime = cursor2.getInt(cursor2.getColumnIndex("preparation_time"));
        int cookTime = cursor2.getInt(cursor2.getColumnIndex("cooking_time"));
        // Same sum as on the card. Example: 10 and 20 give 30.
        mPreparationTime.setText(DurationFormatter.formatDuration(this, prepTime + cookTime));

        String ingredientGroups = cursor2.getString(cursor2.getColumnIndex("ingredient_groups"));
        String steps = cursor2.getString(cursor2.getColumnIndex("steps"));
        mViewPager.setAdapter(new RecipePagerAdapter(this, c(), ingredientGroups, steps));
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.a(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The page position indexes PagerTab.values(), so the pager's tab order must match
                // the enum's declaration order. Tabs other than these two are not tracked.
                RecipePagerAdapter.PagerTab tab = RecipePagerAdapter.PagerTab.values()[position];

                switch (tab) {
                case INGREDIENTS:
                    Map<String, String> analyticsProperties = l.a("RECIPE_TITLE", recipeTitle);
                    Analytics.trackEvent("DETAILSPAGE_SHOW_INGREDIENTS", analyticsProperties);
                    break;
                case STEPS:
                    analyticsProperties = l.a("RECIPE_TITLE", recipeTitle);
                    Analytics.trackEvent("DETAILSPAGE_SHOW_PREPARATIONSTEPS", analyticsProperties);
                    break;
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

}
