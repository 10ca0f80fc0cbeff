package dk.tv2.mad;

import android.content.Context;

import dk.tv2.food.R;

/**
 * Formats a number of minutes for display, e.g. 45 as "45 min" and 90 as "1 h 30 min".
 */
public final class DurationFormatter {

    public static String formatDuration(Context context, int minutes) {
        if (minutes < 60) {
            return context.getString(R.string.duration_minutes, minutes);
        }
        return context.getString(R.string.duration_hours_minutes, minutes / 60, minutes % 60);
    }
}
