/*
 * Shows an array of step texts as a vertical list, inflating one item_step row per step with a
 * number and the step's text.
 */
package dk.tv2.mad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.tv2.food.R;

public class StepsLayout extends LinearLayout {

    private LayoutInflater inflater;

    public StepsLayout(Context context) {
        super(context);
        init(context);
    }

    public StepsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StepsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
    }

    public void setSteps(String[] steps) {
        // Previous rows are removed first, so each call replaces the list instead of adding to it;
        // a null or empty array leaves it empty.
        removeAllViews();
        if (steps == null || steps.length == 0) {
            return;
        }
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i];
            // Numbers are 1-based with a trailing dot, so the step at index 0 is shown as "1.".
            View stepLayout = inflater.inflate(R.layout.item_step, this, false);
            ((TextView) stepLayout.findViewById(R.id.index)).setText(String.format("%d.", i+1));
            ((TextView) stepLayout.findViewById(R.id.text)).setText(step);
            addView(stepLayout);
        }
    }
}
