/*
 * Builds the shared objects once in onCreate and exposes them through static getters. Then it
 * starts analytics and triggers a segment refresh in the background. The getters return null if
 * they are called before onCreate has run.
 */
package dk.tv2.mad;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.adobe.mobile.Config;
import com.squareup.picasso.Picasso;

import dk.tv2.mad.analytics.Analytics;
import dk.tv2.mad.database.RecipeDatabase;
import dk.tv2.segments.SegmentStore;

/**
 * The application: holds the preferences, the recipe database, the favourites and the image
 * loader that the screens share, and starts the analytics once.
 */
public class App extends Application {

    private static SharedPreferences preferences;
    private static RecipeDatabase databaseHelper;
    private static FavoritesStore favoritesStore;
    private static Picasso imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters: loadFavorites copies the ids into the "favorites" table through
        // getDatabaseHelper, so databaseHelper must be set first.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        databaseHelper = new RecipeDatabase(this);
        favoritesStore = new FavoritesStore();
        favoritesStore.loadFavorites(this);
        imageLoader = new Picasso.Builder(this).build();

        Config.setContext(this);
        Analytics.start(this);
        Analytics.onAppStateChanged("state_started");

        // The refresh runs on its own thread, so startup doesn't wait for the network.
        SegmentStore.refresh(this);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static RecipeDatabase getDatabaseHelper() {
        return databaseHelper;
    }

    public static FavoritesStore getFavoritesStore() {
        return favoritesStore;
    }

    public static Picasso getImageLoader() {
        return imageLoader;
    }
}
