/*
 * Drives the favourites and search screens through the running app. Each test starts from the
 * MainActivity that FrontPageTest.startApp returns and opens a list from the options menu. It
 * waits on host.runUntil conditions until the rows show, then taps a row to open the details
 * screen. Rows are read back from the ListView's child views. Analytics events are checked in the
 * lines logged under the FlurryAgent tag.
 */
package dk.tv2.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import dk.tv2.food.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RecipeListsTest {

    @Rule
    public final Host host = new Host();
    private MainActivity main;

    @Before
    public void downloadTheRecipes() {
        main = FrontPageTest.startApp(host);
    }

    /**
     * Collects the text1 view of each row in list order, taking the row count from getCount and
     * each row view from getChildAt.
     */
    private static List<String> titles(RecipeListActivity list) {
        List<String> titles = new ArrayList<>();
        ListView view = list.findViewById(R.id.list);
        for (int i = 0; i < view.getCount(); i++) {
            titles.add(FrontPageTest.text(view.getChildAt(i), android.R.id.text1));
        }
        return titles;
    }

    /**
     * Taps through performItemClick with the row's view, position and adapter id, so the
     * activity's item click listener runs as for a finger tap.
     */
    private static void tap(RecipeListActivity list, int position) {
        ListView view = list.findViewById(R.id.list);
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
    }

    /**
     * True when any line logged under the FlurryAgent tag is exactly the logEvent text with one
     * RECIPE_TITLE parameter, in the form Map.toString gives a one-entry map.
     */
    private static boolean tracked(String event, String title) {
        return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("logEvent " + event + " {RECIPE_TITLE=" + title + "}"));
    }

    @Test
    public void favouritesListShowsTheFavouritesAndOpensATappedOne() {
        App.getFavoritesStore().addFavorite(main, "1");
        App.getFavoritesStore().addFavorite(main, "4");
        // The menu action is called directly, and host.step runs before host.current is read, so
        // the started screen is the current one by then.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_favorites));
        host.step();
        FavoritesListActivity favorites = (FavoritesListActivity) host.current();
        host.runUntil("the favourites", () -> titles(favorites).size() == 2);
        assertEquals("Boeuf bourguignon", titles(favorites).get(0));
        // Row 1 is checked by its second text line, not its title.
        assertEquals("Mad med Mette", FrontPageTest.text(((ListView) favorites.findViewById(R.id.list)).getChildAt(1), android.R.id.text2));

        tap(favorites, 1);
        host.step();
        RecipeDetailsActivity details = (RecipeDetailsActivity) host.current();
        // The tap on position 1 opens recipe "1", which was added as a favourite first, so the
        // rows do not follow the order in which favourites were added.
        assertEquals("1", details.getIntent().getStringExtra("recipe_id"));
        assertTrue(tracked("FAVORITESPAGE_SHOW_DETAILSPAGE", "Lasagne"));

        // unfavourited on its details screen, it is gone on return
        host.runUntil("the recipe", () -> details.recipeTitle != null);
        // The favourite action is pressed only after the wait for recipeTitle; on a recipe that is
        // already a favourite, it takes the recipe off the favourites.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        host.pressBack();
        // Both parts must hold: the favourites screen is current again and its row count has
        // dropped to one.
        host.runUntil("the shorter list", () -> host.current() == favorites && titles(favorites).size() == 1);
        assertEquals("Boeuf bourguignon", titles(favorites).get(0));
    }

    @Test
    public void searchListsTheTitlesContainingTheTextAndOpensATappedOne() {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        host.step();
        SearchActivity search = (SearchActivity) host.current();
        EditText text = search.findViewById(R.id.search_text);
        // Empty search text gives no rows.
        assertEquals(0, titles(search).size());

        // Matching ignores case: "AS" finds "as" inside both Lasagne and Pasta med pesto.
        text.setText("AS");
        host.runUntil("the matches", () -> titles(search).size() == 2);
        assertEquals("[Lasagne, Pasta med pesto]", titles(search).toString());
        // A quote and a percent sign are special in SQL; here they must match no title at all.
        text.setText("'%");
        host.runUntil("no match", () -> titles(search).isEmpty());
        text.setText("frika");
        host.runUntil("one match", () -> titles(search).size() == 1);

        tap(search, 0);
        host.step();
        // The single "frika" match is recipe "3", and its tap is logged with the title
        // Fiskefrikadeller.
        assertEquals("3", host.current().getIntent().getStringExtra("recipe_id"));
        assertTrue(tracked("SEARCHSPAGE_SHOW_DETAILSPAGE", "Fiskefrikadeller"));

        host.pressBack();
        // Clearing the text after coming back empties the list again, as at the start.
        text.setText("");
        host.runUntil("an empty list", () -> titles(search).isEmpty());
    }
}
