/*
 * Checks the app's custom widgets on plain Robolectric activities. It covers the attribute values
 * of the stack view and the margins of its cards, tap and fling on its last card, and how it
 * reacts to adapter changes. It also covers the ingredient list built from groups that Gson
 * parses. Dimensions are compared in pixels worked out from the display density.
 */
package dk.tv2.mad.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import dk.tv2.food.R;
import dk.tv2.mad.model.IngredientGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Created but not started; this is enough for inflating views that are never laid out.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void stackViewReadsItsAttributesInTheirStyleableOrder() {
        // The theme is set before inflation, because inflation reads its styled attributes from
        // the theme.
        activity.setTheme(R.style.AppTheme);
        StackView stack = (StackView) activity.getLayoutInflater().inflate(R.layout.activity_main, null).findViewById(R.id.stack_view);
        float density = activity.getResources().getDisplayMetrics().density;

        // The dp values become pixels by density: at density 2, 12 dp gives 24 and 16 dp gives 32,
        // with Math.round settling half pixels.
        assertEquals(10, stack.maxRotation);
        assertEquals(Math.round(12 * density), stack.stackOffset);
        RelativeLayout.LayoutParams params = stack.createLayoutParams();
        assertEquals(Math.round(16 * density), params.topMargin);
        assertEquals(Math.round(16 * density), params.leftMargin);
    }

    private static void touch(View view, long time, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void theLastCardCanBeTappedAndFlungAndAnInvalidatedAdapterEmptiesTheStack() {
        // This activity is set up through resume, so its content is laid out and the touch
        // coordinates below point at real positions.
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        shown.setTheme(R.style.AppTheme);
        shown.setContentView(R.layout.activity_main);
        StackView stack = (StackView) shown.findViewById(R.id.stack_view);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(shown, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b", "c")));
        stack.setAdapter(adapter);
        // With notify off, clear empties the adapter without telling the stack.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        // two cards leave before the adapter tells of its change, and none comes back
        new StackView.SwipeOutListener(stack).onAnimationEnd(null);
        new StackView.SwipeOutListener(stack).onAnimationEnd(null);
        // Idling the main looper runs what the two removals posted. After that, visibleViews.peek
        // gives the card that the touches aim at.
        shadowOf(Looper.getMainLooper()).idle();
        View last = stack.visibleViews.peek();
        // The touches aim at the centre of that card, in the stack's own coordinates.
        float x = last.getX() + last.getWidth() / 2f;
        float y = last.getY() + last.getHeight() / 2f;

        long now = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at the same point make a tap; the 500 ms idle lets whatever
        // it starts finish.
        touch(stack, now, MotionEvent.ACTION_DOWN, x, y);
        touch(stack, now + 10, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The second gesture moves 200 px right within 20 ms, about 10000 px per second, and
        // afterwards no visible card is expected to be left.
        touch(stack, now + 1000, MotionEvent.ACTION_DOWN, x, y);
        touch(stack, now + 1010, MotionEvent.ACTION_MOVE, x + 100, y);
        touch(stack, now + 1020, MotionEvent.ACTION_UP, x + 200, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, stack.visibleViews.size());

        // add does not notify while notify is off, but notifyDataSetChanged does, and ArrayAdapter
        // then turns auto-notify back on, hence the second setNotifyOnChange(false). The stack
        // then holds 3 visible views, though the adapter has one item.
        adapter.add("d");
        adapter.notifyDataSetChanged();
        assertEquals(3, stack.visibleViews.size());
        // emptied and invalidated, as a cursor adapter is when its cursor goes
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.notifyDataSetInvalidated();
        assertEquals(0, stack.visibleViews.size());
        assertEquals(2, stack.getChildCount());
    }

    @Test
    public void ingredientsShowOldFieldsDisplayNamesAndNoZeroAmounts() {
        // One ingredient has an amount, a unit and an ingredient name. The other has an amount of
        // 0 and a displayName.
        IngredientsLayout layout = new IngredientsLayout(activity);
        List<IngredientGroup> groups = new Gson().fromJson("[{\"name\":\"Dej\",\"field_ingredient\":["
                + "{\"amount\":2.5,\"unit\":{\"name\":\"dl\"},\"ingredient\":{\"name\":\"Mel\"}},"
                + "{\"amount\":0,\"displayName\":\"Salt efter smag\",\"ingredient\":{\"name\":\"Salt\"}}]}]",
                new TypeToken<List<IngredientGroup>>() { }.getType());

        layout.setIngredients(groups);

        // a single group shows no heading
        assertEquals(2, layout.getChildCount());
        // The amount 2.5 shows as "2,5", with a decimal comma, before the unit name. The zero
        // amount shows as empty text, and displayName takes the place of the ingredient name.
        assertEquals("2,5 dl", text(layout.getChildAt(0), R.id.amount));
        assertEquals("Mel", text(layout.getChildAt(0), R.id.name));
        assertEquals("", text(layout.getChildAt(1), R.id.amount));
        assertEquals("Salt efter smag", text(layout.getChildAt(1), R.id.name));
    }
}
