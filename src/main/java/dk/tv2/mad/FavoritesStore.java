package dk.tv2.mad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the favourite recipes. They are kept in the preferences, so they last across
 * restarts, and copied into the database's "favorites" temp table, so queries can join them.
 */
public class FavoritesStore {

    public final Set<String> favoriteIds = new HashSet<>();

    public boolean isFavorite(String id) {
        return favoriteIds.contains(id);
    }

    /**
     * Reloads the stored ids first, so adding one keeps every other saved entry.
     */
    public void addFavorite(Context context, String id) {
        loadFavorites(context);
        favoriteIds.add(id);
        saveFavorites(context);
    }

    public void loadFavorites(Context context) {
        favoriteIds.clear();
        favoriteIds.addAll(PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("favorites", Collections.<String>emptySet()));
        copyToDatabase();
    }

    public void saveFavorites(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("favorites", new HashSet<>(favoriteIds)).commit();
        copyToDatabase();
    }

    private void copyToDatabase() {
        SQLiteDatabase database = App.getDatabaseHelper().getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete("favorites", null, null);
            for (String id : favoriteIds) {
                database.execSQL("INSERT INTO favorites (recipe_id) VALUES (?)", new Object[] { id });
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
