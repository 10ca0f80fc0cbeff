package dk.tv2.mad;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import dk.lanrolia.RecipeCursorLoader;
import dk.tv2.food.R;

/**
 * The favourite recipes, selected through the "favorites" temp table that FavoritesStore keeps.
 */
public class FavoritesListActivity extends RecipeListActivity {

    public FavoritesListActivity() {
        super(R.layout.activity_favorites, "FAVORITESPAGE_SHOW_DETAILSPAGE");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every return, so a recipe unfavourited on its details screen is gone.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new RecipeCursorLoader(this, App.getDatabaseHelper().getReadableDatabase(),
                "SELECT * FROM recipes WHERE _id IN (SELECT recipe_id FROM favorites) ORDER BY title");
    }
}
