package dk.lanrolia;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Runs one SQL query off the main thread and hands the cursor on as a cursor loader does: a new
 * result replaces and closes the old one, and a reset or cancelled load closes its cursor.
 */
public class RecipeCursorLoader extends AsyncTaskLoader<Cursor> {

	private final SQLiteDatabase database;
	private final String sql;
	private final String[] args;
	private Cursor cursor;

	public RecipeCursorLoader(Context context, SQLiteDatabase database, String sql, String... args) {
		super(context);
		this.database = database;
		this.sql = sql;
		this.args = args;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor result = database.rawQuery(sql, args);
		// Fills the cursor window here, off the main thread.
		result.getCount();
		return result;
	}

	@Override
	public void deliverResult(Cursor result) {
		if (isReset()) {
			if (result != null) {
				result.close();
			}
			return;
		}
		Cursor old = cursor;
		cursor = result;
		if (isStarted()) {
			super.deliverResult(result);
		}
		if (old != null && old != result && !old.isClosed()) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			deliverResult(cursor);
		}
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor result) {
		if (result != null && !result.isClosed()) {
			result.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}
}
