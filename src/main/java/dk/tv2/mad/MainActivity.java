/*
 * Shows the front page as a stack of recipe cards, drawn from the local database in random order.
 * A like, from the button or the SwipeListener callbacks, saves the recipe as a favorite; a
 * dislike only logs an event; a tap opens the details screen. Until a first update exists,
 * onCreate hands over to UpdateActivity; otherwise it starts UpdateService with a receiver that
 * reloads the cards, binds views, attaches the adapter and starts loader 0. The loader's cursor
 * feeds RecipeCardAdapter, which tags each card with a ViewHolder that the swipe callbacks read
 * for recipe id, title and overlays.
 */
package dk.tv2.mad;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adobe.mobile.Config;
import com.google.common.collect.ImmutableMap;

import dk.lanrolia.RecipeCursorLoader;
import dk.tv2.food.R;
import dk.tv2.mad.analytics.Analytics;
import dk.tv2.mad.widget.StackView;

import java.util.Map;

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, StackView.SwipeListener {

    @BindView(R.id.stack_view) StackView mStackView;
    @BindView(R.id.overlay_like) View mLikeOverlay;
    @BindView(R.id.overlay_dislike) View mDislikeOverlay;

    /**
     * The Handler is created while the activity is constructed on the main thread, so results from
     * UpdateService arrive there and Toast and restartLoader run on the UI thread; restarting
     * loader 0 reruns the random-order query so new recipes appear.
     */
    private ResultReceiver downloadReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // 3 reports a failed download, 1 reports new data
            if (resultCode == 3) {

                Toast.makeText(MainActivity.this, "Download error", Toast.LENGTH_LONG).show();
            } else if (resultCode == 1) {
                getLoaderManager().restartLoader(0, null, MainActivity.this);
            }

        };

    };

    /**
     * Created in onCreate before initLoader, so the loader callbacks that call swapCursor always
     * find it set.
     */
    private RecipeCardAdapter cardAdapter;

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        cardAdapter.swapCursor((Cursor) cursor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In this case the activity hands over to UpdateActivity and finishes before any view,
        // service or loader is set up, so nothing below runs.
        if (UpdateService.getLastUpdate() == -1) {
            startActivity(new Intent(this, UpdateActivity.class));
            finish();
            return;
        }

        Intent intent = new Intent(this, UpdateService.class);
        // The receiver travels inside the intent extras, which lets the service report back to
        // this activity.
        intent.putExtra(UpdateService.EXTRA_RESULT_RECEIVER, downloadReceiver);
        startService(intent);

        setContentView(R.layout.activity_main);

        // Must follow setContentView, since binding looks up the stack view, overlays and
        // like/dislike buttons in the inflated layout and throws if one is missing.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setLogo(R.drawable.gfx_tv2_mad_logo);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        cardAdapter = new RecipeCardAdapter(this);

        mStackView.setAdapter(cardAdapter);
        // Routes the stack's callbacks to onSwipe, onLike, onDislike and onTap below.
        mStackView.setListener(this);

        // Defaults to true, so on a fresh install the intro layer is shown.
        boolean firstLaunch = App.getPreferences().getBoolean("first_launch", true);

        if (firstLaunch) {

            final ViewGroup container = (ViewGroup) findViewById(android.R.id.content);

            // Inflated without attaching and then added last to the content container, so it lies
            // on top of the card stack.
            View intro = getLayoutInflater().inflate(R.layout.layout_intro, container, false);
            container.addView(intro);

            View okButton = intro.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Writing false keeps the intro from appearing on later launches.
                    App.getPreferences().edit().putBoolean("first_launch", false).commit();

                    container.removeView(container.findViewById(R.id.container_intro));
                }

            });

        }

        // initLoader reuses an existing loader 0, for example after a configuration change,
        // whereas the receiver's restartLoader discards it and queries again.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both known items log an event before opening their screen; any other id goes to the
        // superclass.
        switch (item.getItemId()) {
        case R.id.action_show_favorites:
            Analytics.trackEvent("FRONTPAGE_SHOW_FAVORITESPAGE", null);
            startActivity(new Intent(this, FavoritesListActivity.class));
            return true;
        case R.id.action_search:
            Analytics.trackEvent("FRONTPAGE_SHOW_SEARCHPAGE", null);
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle collection started here is paused again in onPause, so it only runs while the
        // activity is in front.
        Config.collectLifecycleData(this);
        dk.tv2.mad.analytics.TrackingHelper.trackScreen("Forside", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only rows flagged show_on_main=1 are used, and ORDER BY RANDOM() shuffles the cards on
        // every load or restart.
        String query = "SELECT * FROM recipes WHERE show_on_main=1 ORDER BY RANDOM()";
        return new RecipeCursorLoader(MainActivity.this, App.getDatabaseHelper().getReadableDatabase(), query);
    }

    @Override
    public void onLoaderReset(Loader loader) {

        // A null cursor empties the adapter so it no longer reads from the loader's cursor.
        cardAdapter.swapCursor(null);
    }

    // Swipes the top card out to the right
    @OnClick(R.id.btn_like)
    public void onLikeClick() {
        // The guard needs an adapter with at least one card and no swipe already running, so
        // repeated taps do not start overlapping animations.
        StackView stackView = mStackView;
        if (stackView.adapter != null && stackView.adapter.getCount() != 0 && !stackView.animating) {
            View topCard = stackView.visibleViews.peek();
            View nextCard = stackView.visibleViews.get(1);
            if (topCard != null) {
                int targetX = stackView.getWidth();
                int targetY = stackView.getHeight() / 2;
                if (stackView.listener != null) {
                    // The like is reported before the card starts moving, so the favorite is saved
                    // at the moment of the click.
                    stackView.listener.onLike(topCard);
                }
                // Set before the animation starts, so the guard above rejects further clicks while
                // the card is flying out.
                stackView.animating = true;
                // The card flies a full width right and half the height down, for example to
                // translation 1080, 800 in a 1080 by 1600 stack, turning through twice maxRotation
                // in 300 ms.
                topCard.animate().translationX(targetX).translationY(targetY).rotation(stackView.maxRotation * 2).setDuration(300)
                        .setListener(new StackView.SwipeOutListener(stackView));
                topCard.findViewById(R.id.gfx_yes_overlay).animate().alpha(1).setDuration(300);
                if (nextCard != null) {
                    // The next card moves up to full scale and zero offset over the same 300 ms,
                    // so it takes the top place as the first leaves; on Lollipop and later it is
                    // also raised with translationZ 1.
                    ViewPropertyAnimator nextAnimator = nextCard.animate().translationY(0).scaleY(1).scaleX(1).setDuration(300);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        nextAnimator.translationZ(1);
                    }
                }
            }
        }
    }

    // Swipes the top card out to the left
    @OnClick(R.id.btn_dislike)
    public void onDislikeClick() {
        StackView stackView = mStackView;
        if (stackView.adapter != null && stackView.adapter.getCount() != 0 && !stackView.animating) {
            View topCard = stackView.visibleViews.peek();
            View nextCard = stackView.visibleViews.get(1);
            if (topCard != null) {
                // A mirror of onLikeClick: negative width and negative rotation send the card out
                // to the left, for example to translation -1080, 800 in a 1080 by 1600 stack.
                int targetX = -stackView.getWidth();
                int targetY = stackView.getHeight() / 2;
                if (stackView.listener != null) {
                    stackView.listener.onDislike(topCard);
                }
                stackView.animating = true;
                topCard.animate().translationX(targetX).translationY(targetY).rotation(-stackView.maxRotation * 2).setDuration(300)
                        .setListener(new StackView.SwipeOutListener(stackView));
                topCard.findViewById(R.id.gfx_no_overlay).animate().alpha(1).setDuration(300);
                if (nextCard != null) {
                    ViewPropertyAnimator nextAnimator = nextCard.animate().translationY(0).scaleY(1).scaleX(1).setDuration(300);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        nextAnimator.translationZ(1);
                    }
                }
            }
        }
    }

    /**
     * The sign of offset chooses the side and its size is used directly as alpha for the card's
     * overlay and the screen-wide overlay, while the other side is set to 0. For example, -0.4
     * shows the no overlays at 0.4. At 0, the card overlays reset at once and the screen overlays
     * fade out.
     */
    @Override
    public void onSwipe(View topCard, float offset) {

        ViewHolder holder = (ViewHolder) topCard.getTag();

        if (offset > 0) {
            holder.yesOverlay.setAlpha(offset);
            mLikeOverlay.setAlpha(offset);
            holder.noOverlay.setAlpha(0);
            mDislikeOverlay.setAlpha(0);
        } else if (offset < 0) {
            holder.yesOverlay.setAlpha(0);
            mLikeOverlay.setAlpha(0);
            holder.noOverlay.setAlpha(Math.abs(offset));
            mDislikeOverlay.setAlpha(Math.abs(offset));
        } else {
            holder.yesOverlay.setAlpha(0);
            holder.noOverlay.setAlpha(0);
            hideOverlays();
        }

    }

    /**
     * Only overlays that are not already transparent get a 200 ms fade, so no needless animation
     * is started.
     */
    private void hideOverlays() {

        if (mDislikeOverlay.getAlpha() != 0) {
            mDislikeOverlay.animate().alpha(0).setDuration(200);
        }

        if (mLikeOverlay.getAlpha() != 0) {
            mLikeOverlay.animate().alpha(0).setDuration(200);
        }

    }

    /**
     * Saves the card's recipe id as a favorite and logs its title, then fades the screen overlays;
     * the card's own overlays are left as they are.
     */
    @Override
    public void onLike(View topCard) {

        ViewHolder holder = (ViewHolder) topCard.getTag();
        App.getFavoritesStore().addFavorite(this, holder.recipeId);
        Map<String, String> analyticsProperties = ImmutableMap.of("RECIPE_TITLE", holder.title.getText().toString());
        Analytics.trackEvent("FRONTPAGE_FAVORITE_RECIPE", analyticsProperties);

        hideOverlays();
    }

    @Override
    public void onDislike(View topCard) {
        ViewHolder holder = (ViewHolder) topCard.getTag();
        Map<String, String> analyticsProperties = ImmutableMap.of("RECIPE_TITLE", holder.title.getText().toString());
        Analytics.trackEvent("FRONTPAGE_NOT_FAVORITE_RECIPE", analyticsProperties);

        hideOverlays();
    }

    /**
     * Opens the details screen for the tapped card's recipe id, then logs the event with its
     * title.
     */
    @Override
    public void onTap(View topCard) {

        ViewHolder holder = (ViewHolder) topCard.getTag();

        startActivity(RecipeDetailsActivity.createIntent(this, holder.recipeId));
        Map<String, String> analyticsProperties = ImmutableMap.of("RECIPE_TITLE", holder.title.getText().toString());
        Analytics.trackEvent("FRONTPAGE_SHOW_DETAILSPAGE", analyticsProperties);
    }

    /**
     * Holds the bound child views of one card; recipeId is refilled by bindView each time the card
     * is shown for another row.
     */
    static class ViewHolder {
        @BindView(R.id.image) ImageView imageView;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.text_tv_show) TextView tvShow;
        @BindView(R.id.text_preparation_time) TextView preparationTime;
        @BindView(R.id.gfx_no_overlay) View noOverlay;
        @BindView(R.id.gfx_yes_overlay) View yesOverlay;

        String recipeId;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Created with no cursor until the loader delivers one; flags 0 turns off automatic requery
     * and content observing, so new data comes only through swapCursor.
     */
    private final static class RecipeCardAdapter extends CursorAdapter {

        private LayoutInflater inflater;
        private Context context;

        public RecipeCardAdapter(Context context) {
            super(context, null, 0);
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // The holder is stored in the view's tag once per inflated card, so bindView and the
            // swipe callbacks need no repeated lookups.
            View convertView = inflater.inflate(R.layout.layout_card, parent, false);
            convertView.setTag(new ViewHolder(convertView));
            return convertView;

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            ViewHolder holder = (ViewHolder) view.getTag();

            holder.recipeId = cursor.getString(cursor.getColumnIndex("_id"));

            // A reused card may still show an overlay from an earlier swipe, so both start hidden.
            holder.noOverlay.setAlpha(0);
            holder.yesOverlay.setAlpha(0);

            holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
            holder.tvShow.setText(cursor.getString(cursor.getColumnIndex("tv_show")));

            // The shown time is preparation plus cooking, for example 20 + 45 gives 65 passed to
            // formatDuration.
            int prepTime = cursor.getInt(cursor.getColumnIndex("preparation_time"));
            int cookTime = cursor.getInt(cursor.getColumnIndex("cooking_time"));

            holder.preparationTime.setText(DurationFormatter.formatDuration(this.context, prepTime + cookTime));
            // Drops any pending image request for this ImageView before loading the current row's
            // image into the reused card.
            App.getImageLoader().cancelRequest(holder.imageView);
            App.getImageLoader().load(cursor.getString(cursor.getColumnIndex("image_large"))).placeholder(R.drawable.forside_placeholder).into(holder.imageView, null);

        }

    }

}
