package dk.tv2.mad.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import dk.tv2.food.R;
import dk.tv2.mad.model.IngredientGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void stackViewReadsItsAttributesInTheirStyleableOrder() {
        activity.setTheme(R.style.AppTheme);
        StackView stack = (StackView) activity.getLayoutInflater().inflate(R.layout.activity_main, null).findViewById(R.id.stack_view);
        float density = activity.getResources().getDisplayMetrics().density;

        assertEquals(10, stack.maxRotation);
        assertEquals(Math.round(12 * density), stack.stackOffset);
        RelativeLayout.LayoutParams params = stack.createLayoutParams();
        assertEquals(Math.round(16 * density), params.topMargin);
        assertEquals(Math.round(16 * density), params.leftMargin);
    }

    @Test
    public void ingredientsShowOldFieldsDisplayNamesAndNoZeroAmounts() {
        IngredientsLayout layout = new IngredientsLayout(activity);
        List<IngredientGroup> groups = new Gson().fromJson("[{\"name\":\"Dej\",\"field_ingredient\":["
                + "{\"amount\":2.5,\"unit\":{\"name\":\"dl\"},\"ingredient\":{\"name\":\"Mel\"}},"
                + "{\"amount\":0,\"displayName\":\"Salt efter smag\",\"ingredient\":{\"name\":\"Salt\"}}]}]",
                new TypeToken<List<IngredientGroup>>() { }.getType());

        layout.setIngredients(groups);

        // a single group shows no heading
        assertEquals(2, layout.getChildCount());
        assertEquals("2,5 dl", text(layout.getChildAt(0), R.id.amount));
        assertEquals("Mel", text(layout.getChildAt(0), R.id.name));
        assertEquals("", text(layout.getChildAt(1), R.id.amount));
        assertEquals("Salt efter smag", text(layout.getChildAt(1), R.id.name));
    }
}
