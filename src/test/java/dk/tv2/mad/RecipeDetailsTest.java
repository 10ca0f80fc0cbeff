/*
 * Tests the recipe details screen on recipes downloaded by starting the app before each test. It
 * covers the fields and the two tabs with their ingredients, steps and ads, closing on a missing
 * or unknown id, toggling the favourite and its toolbar icon, the share chooser, and the home
 * button. open launches the screen for an id and waits until the recipe is loaded and both tabs'
 * layouts exist, so the tests can read views directly.
 */
package dk.tv2.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.tv2.food.R;
import dk.tv2.mad.widget.IngredientsLayout;
import dk.tv2.mad.widget.StepsLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RecipeDetailsTest {

    @Rule
    public final Host host = new Host();

    @Before
    public void downloadTheRecipes() {
        // The app's first start downloads the recipes into the database that the details screen
        // reads.
        FrontPageTest.startApp(host);
    }

    private RecipeDetailsActivity open(String recipeId) {
        RecipeDetailsActivity details = (RecipeDetailsActivity) host.launch(RecipeDetailsActivity.createIntent(host.current(), recipeId));
        // Loading is asynchronous: recipeTitle is set once the recipe arrives, and the steps
        // container appears only once the second tab is built.
        host.runUntil("the recipe", () -> details.recipeTitle != null);
        host.runUntil("both tabs", () -> details.findViewById(R.id.container_steps) != null);
        return details;
    }

    private static int favoriteIcon(RecipeDetailsActivity details) {
        MenuItem item = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favorite);
        // Compares the toolbar's favourite icon by the drawable resource it was created from.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void showsEveryFieldAndTheIngredientsAndStepsTabs() {
        RecipeDetailsActivity details = open("1");

        assertEquals("Lasagne", details.mTitle.getText().toString());
        assertEquals("Mad med Mette", details.mTVShow.getText().toString());
        assertEquals("Medium", details.mDifficultyLevel.getText().toString());
        assertEquals("4 persons", details.mNumberOfPerson.getText().toString());
        assertEquals("1 h 15 min", details.mPreparationTime.getText().toString());
        assertTrue(details.mTopImage.getDrawable() != null);

        ViewPager pager = details.mViewPager;
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Ingredients", pager.getAdapter().getPageTitle(0));
        assertEquals("Steps", pager.getAdapter().getPageTitle(1));
        // two named groups: each heading, then its rows
        IngredientsLayout ingredients = details.findViewById(R.id.container_ingredients);
        // Recipe 1 gives seven children, each group's heading as a TextView followed by its rows;
        // child 3 is the Rødvin row.
        assertEquals(7, ingredients.getChildCount());
        assertEquals("Kødsauce", ((TextView) ingredients.getChildAt(0)).getText().toString());
        assertEquals("1,5 dl", FrontPageTest.text(ingredients.getChildAt(3), R.id.amount));
        assertEquals("Rødvin", FrontPageTest.text(ingredients.getChildAt(3), R.id.name));
        StepsLayout steps = details.findViewById(R.id.container_steps);
        assertEquals(3, steps.getChildCount());
        // Steps are numbered with a trailing dot, so the third child reads 3.
        assertEquals("3.", FrontPageTest.text(steps.getChildAt(2), R.id.index));
        assertEquals("Bag i 45 minutter ved 200 grader.", FrontPageTest.text(steps.getChildAt(2), R.id.text));
        // each tab's inline ad is requested
        assertEquals(2, ShadowLog.getLogsForTag("PublisherAdView").stream().filter(log -> log.msg.startsWith("loadAd")).count());
    }

    @Test
    public void aMissingOrUnknownIdClosesTheScreen() {
        // Without a recipe_id extra the activity finishes in onCreate, so Host.launch returns it
        // already finishing.
        assertTrue(host.launch(new Intent(host.current(), RecipeDetailsActivity.class)).isFinishing());

        // The unknown id 999 is found missing only after loading, so the screen closes later and
        // ends up destroyed.
        RecipeDetailsActivity unknown = (RecipeDetailsActivity) host.launch(RecipeDetailsActivity.createIntent(host.current(), "999"));
        host.runUntil("the screen to close", () -> !(host.current() instanceof RecipeDetailsActivity));
        assertTrue(unknown.isDestroyed());
    }

    @Test
    public void favouriteTogglesAndTheIconFollows() {
        RecipeDetailsActivity details = open("2");
        assertEquals(R.drawable.ic_favorite_no, favoriteIcon(details));

        // Each selection flips the stored favourite and, after a step, switches the icon between
        // ic_favorite_yes and ic_favorite_no.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        host.step();
        assertTrue(App.getFavoritesStore().isFavorite("2"));
        assertEquals(R.drawable.ic_favorite_yes, favoriteIcon(details));

        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        host.step();
        assertFalse(App.getFavoritesStore().isFavorite("2"));
        assertEquals(R.drawable.ic_favorite_no, favoriteIcon(details));
    }

    @Test
    public void shareOpensAChooserWithTitleAndUrl() {
        RecipeDetailsActivity details = open("5");

        // The chooser intent has no component, so the step puts it in host.otherIntents instead of
        // launching it.
        assertTrue(details.onOptionsItemSelected(new RoboMenuItem(R.id.action_share)));
        host.step();

        Intent chooser = host.otherIntents.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a space, then the recipe's URL.
        assertEquals("Grøntsagssuppe http://recipes.example/opskrift/5", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeGoesBack() {
        RecipeDetailsActivity details = open("3");

        // Home finishes the details screen, leaving MainActivity on top, and logs
        // DETAILSPAGE_GO_BACK.
        details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        host.step();

        assertTrue(host.current() instanceof MainActivity);
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.startsWith("logEvent DETAILSPAGE_GO_BACK")));
    }
}
