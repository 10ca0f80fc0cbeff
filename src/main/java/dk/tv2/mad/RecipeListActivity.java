/*
 * Base for recipe list screens. A subclass passes its layout and the event name to the constructor
 * and provides the loader for id 0. The loaded cursor fills a two-line list adapter, showing the
 * title and the TV show. A tap opens the details screen and tracks the event with the recipe
 * title.
 */
package dk.tv2.mad;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.common.collect.ImmutableMap;

import dk.tv2.food.R;
import dk.tv2.mad.analytics.Analytics;

/**
 * A list of recipes, one row with title and TV show each, that loader 0 fills; a tap opens the
 * recipe's details and tracks the screen's event.
 */
public abstract class RecipeListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * The layout must contain R.id.toolbar and R.id.list.
     */
    private final int layoutId;
    private final String detailsEvent;
    /**
     * Package-visible, so that a subclass such as SearchActivity can clear the list directly.
     */
    SimpleCursorAdapter listAdapter;

    RecipeListActivity(int layoutId, String detailsEvent) {
        this.layoutId = layoutId;
        this.detailsEvent = detailsEvent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter starts with no cursor and shows nothing until onLoadFinished. The cursor
        // must have an "_id" column, which both SimpleCursorAdapter and onItemClick use.
        listAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[] { "title", "tv_show" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the adapter's cursor moved to that row, so its columns are read from the
        // tapped recipe.
        Cursor cursor = (Cursor) listAdapter.getItem(position);
        String title = cursor.getString(cursor.getColumnIndex("title"));
        startActivity(RecipeDetailsActivity.createIntent(this, cursor.getString(cursor.getColumnIndex("_id"))));
        // The recipe title goes along as RECIPE_TITLE in the event for this screen.
        Analytics.trackEvent(detailsEvent, ImmutableMap.of("RECIPE_TITLE", title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just finishes, returning to the screen below in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor doesn't close the old cursor; RecipeCursorLoader closes it when it replaces
        // it.
        listAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        listAdapter.swapCursor(null);
    }
}
