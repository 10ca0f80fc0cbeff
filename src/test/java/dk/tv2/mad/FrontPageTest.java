/*
 * Tests the front page: the first start handing off to UpdateActivity to download recipes, later
 * starts refreshing the list or reporting a download error, and the stack of recipe cards with its
 * intro, like and dislike buttons, drags and taps. Tests run the app through the Host rule and
 * start it with startApp, which waits until cards are shown. They then inspect MainActivity's
 * stack view, the recipes database and the favourites store. withoutServer cuts the network for a
 * set of steps and animate waits out card animations, while text, recipeId and startApp are also
 * used by the other test classes.
 */
package dk.tv2.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.TextView;

import dk.tv2.food.R;
import dk.tv2.mad.widget.StackView;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FrontPageTest {

    /** The stand-in's recipes with both "hverdagsmad" and "aftensmad"; "Boeuf bourguignon" lacks one. */
    static final List<String> MAIN_TITLES = Arrays.asList("Lasagne", "Kylling i karry", "Fiskefrikadeller", "Grøntsagssuppe", "Pasta med pesto");

    @Rule
    public final Host host = new Host();

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String recipeId(View card) {
        // Each card's tag is a MainActivity.ViewHolder carrying the id of the recipe shown on it.
        return ((MainActivity.ViewHolder) card.getTag()).recipeId;
    }

    /** Starts the app as its launcher icon does and waits for the front page's cards. */
    static MainActivity startApp(Host host) {
        host.launch(MainActivity.class);
        // Waits for more than MainActivity on top: at least one card must be visible, which needs
        // the recipe download and the loader to have finished.
        host.runUntil("the front page's cards", () -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).mStackView.visibleViews.size() > 0);
        return (MainActivity) host.current();
    }

    private static void touch(View view, int action, float x, float y) {
        // Uses the same uptime as down time and event time, so each call is a separate
        // single-point event.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Runs the steps with the stand-in server stopped, so that the recipe service can't be reached. */
    private static void withoutServer(Runnable steps) throws IOException {
        TestApp.server.stop();
        // Port 1 for the proxy makes requests fail while the server is down.
        System.setProperty("http.proxyPort", "1");
        try {
            steps.run();
        } finally {
            // Starts a new server in a finally block so that a failing step does not leave later
            // tests without one.
            TestApp.server = StubServer.startAsProxy();
        }
    }

    private static void animate() {
        // Idles the main looper for 500 ms of fake time, which is enough for the card animations
        // these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void firstStartDownloadsEveryPageThroughUpdateActivity() {
        // -1 means no update has run yet; one step after launching MainActivity shows
        // UpdateActivity on top.
        assertEquals(-1, UpdateService.getLastUpdate());
        host.launch(MainActivity.class);
        host.step();
        assertTrue(host.current() instanceof UpdateActivity);

        startApp(host);

        // three pages of the stand-in's six recipes, then an empty one
        assertEquals(6, DatabaseUtils.queryNumEntries(App.getDatabaseHelper().getReadableDatabase(), "recipes"));
        assertTrue(UpdateService.getLastUpdate() > 0);
    }

    @Test
    public void firstStartWithoutTheRecipeServiceShowsTheDownloadError() throws Exception {
        withoutServer(() -> {
            host.launch(MainActivity.class);
            // Waits until UpdateActivity's status text reads Download error; the server comes back
            // before the next step.
            host.runUntil("the download error", () -> host.current() instanceof UpdateActivity
                    && "Download error".equals(text(host.current().getWindow().getDecorView(), R.id.text_status)));
        });
        UpdateActivity update = (UpdateActivity) host.current();
        host.step();

        // Even with the server back, the update screen stays, does not finish, hides its progress
        // and records no update.
        assertSame(update, host.current());
        assertFalse(update.isFinishing());
        assertEquals(View.GONE, update.findViewById(R.id.progress).getVisibility());
        assertEquals(-1, UpdateService.getLastUpdate());
    }

    @Test
    public void laterStartsRefreshWithNewDataOrShowTheDownloadError() throws Exception {
        startApp(host);

        // recipes changed since the last update: code 1 restarts loader 0 with a new cursor
        App.getPreferences().edit().putLong("last_update", 1000).commit();
        // An old last_update makes this start refresh, as the later getLastUpdate() > 1000 check
        // shows.
        MainActivity refreshed = (MainActivity) host.launch(MainActivity.class);
        CursorAdapter cards = (CursorAdapter) refreshed.mStackView.adapter;
        // the first load, before the host runs the started UpdateService
        for (long end = System.currentTimeMillis() + 10_000; cards.getCursor() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Cursor first = cards.getCursor();
        assertNotNull(first);
        // host.step now runs UpdateService, and its result replaces the adapter's cursor with a
        // new one.
        host.runUntil("the second load", () -> cards.getCursor() != first);
        assertTrue(UpdateService.getLastUpdate() > 1000);
        // the new cursor's cards take the old ones' place
        assertEquals(3, refreshed.mStackView.visibleViews.size());

        // the server can't be reached: code 3
        withoutServer(() -> {
            host.launch(MainActivity.class);
            // On a later start the error comes as a toast, not as UpdateActivity's status text.
            host.runUntil("the download error", () -> "Download error".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void cardsShowTheMainPageRecipesWithTitleShowTimeAndImage() {
        MainActivity main = startApp(host);

        // Three cards are visible at once, each titled with a recipe from MAIN_TITLES and showing
        // an image.
        assertEquals(3, main.mStackView.visibleViews.size());
        for (View card : main.mStackView.visibleViews) {
            assertTrue(text(card, R.id.title), MAIN_TITLES.contains(text(card, R.id.title)));
            assertNotNull(((android.widget.ImageView) card.findViewById(R.id.image)).getDrawable());
        }
        // Reads the top card's show and its preparation plus cooking time, e.g. 20 and 55 give 75,
        // formatted the same way the card formats it.
        Cursor row = App.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT tv_show, preparation_time + cooking_time FROM recipes WHERE _id = ?",
                new String[] { recipeId(main.mStackView.visibleViews.peek()) });
        row.moveToFirst();
        View top = main.mStackView.visibleViews.peek();
        assertEquals(row.getString(0), text(top, R.id.text_tv_show));
        assertEquals(DurationFormatter.formatDuration(main, row.getInt(1)), text(top, R.id.text_preparation_time));
        row.close();
    }

    @Test
    public void introShowsUntilItsOkButtonIsPressed() {
        MainActivity main = startApp(host);
        View intro = main.findViewById(R.id.container_intro);
        assertNotNull(intro);

        // Clicking OK removes the intro and stores first_launch as false, so a fresh MainActivity
        // skips it.
        intro.findViewById(R.id.btn_ok).performClick();

        assertNull(main.findViewById(R.id.container_intro));
        assertFalse(App.getPreferences().getBoolean("first_launch", true));
        MainActivity again = (MainActivity) host.launch(MainActivity.class);
        assertNull(again.findViewById(R.id.container_intro));
    }

    @Test
    public void likeStoresAFavouriteAndDislikeDoesNot() {
        MainActivity main = startApp(host);
        StackView stack = main.mStackView;

        String disliked = recipeId(stack.visibleViews.peek());
        // Disliking removes the top card; after the animation a different recipe is on top, and
        // that one is liked.
        main.findViewById(R.id.btn_dislike).performClick();
        animate();
        String liked = recipeId(stack.visibleViews.peek());
        assertNotSame(disliked, liked);
        main.findViewById(R.id.btn_like).performClick();
        animate();

        assertTrue(App.getFavoritesStore().isFavorite(liked));
        assertFalse(App.getFavoritesStore().isFavorite(disliked));
        // Two of the five main-page recipes are gone, and the remaining three keep the stack full.
        assertEquals(3, stack.visibleViews.size());
    }

    @Test
    public void dragShowsTheOverlaysAndAFarDragLikes() {
        MainActivity main = startApp(host);
        StackView stack = main.mStackView;
        View top = stack.visibleViews.peek();
        String id = recipeId(top);
        // The touch starts at the stack's horizontal centre, e.g. x = 240 on a 480-wide stack, at
        // the card's middle height.
        float x = stack.getWidth() / 2f;
        float y = top.getY() + top.getHeight() / 2f;

        touch(stack, MotionEvent.ACTION_DOWN, x, y);
        // Moving left by a quarter width (to 120) fades in only the dislike overlay; moving right
        // to x plus half the width (480) fades in the like overlays.
        touch(stack, MotionEvent.ACTION_MOVE, x - stack.getWidth() / 4f, y);
        assertTrue(main.mDislikeOverlay.getAlpha() > 0);
        assertEquals(0, main.mLikeOverlay.getAlpha(), 0);
        touch(stack, MotionEvent.ACTION_MOVE, x + stack.getWidth() / 2f, y);
        assertTrue(main.mLikeOverlay.getAlpha() > 0);
        assertTrue(top.findViewById(R.id.gfx_yes_overlay).getAlpha() > 0);
        // Releasing that far right likes the card, and after the animation another card is on top.
        touch(stack, MotionEvent.ACTION_UP, x + stack.getWidth() / 2f, y);
        animate();

        assertTrue(App.getFavoritesStore().isFavorite(id));
        assertNotSame(top, stack.visibleViews.peek());
    }

    @Test
    public void tapOpensTheRecipesDetails() {
        MainActivity main = startApp(host);
        StackView stack = main.mStackView;
        View top = stack.visibleViews.peek();
        float x = stack.getWidth() / 2f;
        float y = top.getY() + top.getHeight() / 2f;

        // Down and up at the same point with no move is a tap, and one step launches the details
        // screen for that card's recipe.
        touch(stack, MotionEvent.ACTION_DOWN, x, y);
        touch(stack, MotionEvent.ACTION_UP, x, y);
        host.step();

        assertTrue(host.current() instanceof RecipeDetailsActivity);
        assertEquals(recipeId(top), host.current().getIntent().getStringExtra("recipe_id"));
    }
}
