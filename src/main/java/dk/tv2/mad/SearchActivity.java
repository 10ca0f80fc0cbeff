/*
 * Searches recipe titles as the user types. Each text change stores the trimmed text and restarts
 * loader 0. The new loader reads the stored text. An empty field destroys the loader and empties
 * the list.
 */
package dk.tv2.mad;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import dk.lanrolia.RecipeCursorLoader;
import dk.tv2.food.R;

/**
 * Lists the recipes whose title contains the typed text, updated as the text changes; an empty
 * field lists nothing.
 */
public class SearchActivity extends RecipeListActivity implements TextWatcher {

    /**
     * This starts empty and is set by afterTextChanged before any loader is created.
     */
    private String query = "";

    public SearchActivity() {
        super(R.layout.activity_search, "SEARCHSPAGE_SHOW_DETAILSPAGE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable text) {
        query = text.toString().trim();
        if (query.isEmpty()) {
            // Destroying the loader stops a running search from filling the list after the field
            // is cleared.
            getLoaderManager().destroyLoader(0);
            listAdapter.swapCursor(null);
        } else {
            // restartLoader discards the loader of the previous text, so only the latest text
            // shows.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The text goes in as a bound argument. Typing "pasta" matches "%pasta%", so any title
        // containing it is found. A typed % or _ also acts as a LIKE wildcard.
        return new RecipeCursorLoader(this, App.getDatabaseHelper().getReadableDatabase(),
                "SELECT * FROM recipes WHERE title LIKE ? ORDER BY title", "%" + query + "%");
    }
}
