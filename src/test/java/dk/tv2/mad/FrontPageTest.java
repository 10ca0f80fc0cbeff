package dk.tv2.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import dk.tv2.food.R;
import dk.tv2.mad.widget.StackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrontPageTest {

    private final Host host = new Host();

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Starts the app as a user does and waits for the front page's cards. */
    static MainActivity startApp(Host host) {
        host.launch(MainActivity.class);
        host.runUntil("the front page's cards", () -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).mStackView.visibleViews.size() > 0);
        return (MainActivity) host.current();
    }

    @Test
    public void firstStartDownloadsEveryPageThenShowsTheFrontPage() {
        MainActivity main = startApp(host);

        assertEquals(6, DatabaseUtils.queryNumEntries(App.getDatabaseHelper().getReadableDatabase(), "recipes"));
        assertTrue(UpdateService.getLastUpdate() > 0);
        View card = main.mStackView.visibleViews.peek();
        System.out.println(text(card, R.id.title) + " / " + text(card, R.id.text_tv_show) + " / " + text(card, R.id.text_preparation_time));
    }
}
