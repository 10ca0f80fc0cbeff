/*
 * SQLite helper for "mad.db" at version 1 that builds its tables from RecipeTables and stores
 * downloaded recipes. Each open sets a Danish locale and creates a temporary favorites table,
 * which exists only for that connection. saveRecipes writes a whole list in one transaction.
 * Published recipes are inserted or replaced by _id, with steps pipe-joined, ingredient groups
 * serialized as JSON and a home-screen flag set. Unpublished recipes are deleted by id.
 */
package dk.tv2.mad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.JsonNull;

import dk.lanrolia.TableSchema;
import dk.tv2.mad.model.IngredientGroup;
import dk.tv2.mad.model.Recipe;

import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

public final class RecipeDatabase extends SQLiteOpenHelper {
	private static final Joiner pipeJoiner = Joiner.on('|');
	private static final Gson gson = new Gson();

	public RecipeDatabase(Context context) {
		super(context, "mad.db", null, 1);
	}

	@Override
	final public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);

		// Localized collation then follows Danish sorting rules.
		database.setLocale(new Locale("da"));
		// TEMP tables vanish when the connection closes, so this runs on every open, and IF NOT
		// EXISTS keeps repeated opens on one connection from failing.
		database.execSQL("CREATE TEMP TABLE IF NOT EXISTS favorites (recipe_id integer UNIQUE)");
	}

	@Override
	final public void onCreate(SQLiteDatabase database) {
		for (TableSchema.TableBuilder table : RecipeTables.TABLES) {
			// A single table builder may yield several statements, all run in order.
			for (String create : table.build()) {
				database.execSQL(create);
			}
		}

	}

	@Override
	final public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		for (TableSchema.TableBuilder table : RecipeTables.TABLES) {
			// Any version change drops every table, discarding stored recipes, and then rebuilds
			// the schema from scratch.
			database.execSQL(String.format("DROP TABLE IF EXISTS %s", table.name));
		}
		onCreate(database);
	}

	public final void saveRecipes(List<Recipe> recipeList) {
		// A null or empty list returns without opening the database.
		if (recipeList != null && !recipeList.isEmpty()) {
			SQLiteDatabase writableDatabase = this.getWritableDatabase();

			// If anything throws before setTransactionSuccessful, endTransaction in the finally
			// block rolls back the whole batch.
			try {
				writableDatabase.beginTransaction();

				for (Recipe recipe : recipeList) {
					if (recipe != null) {
						if (recipe.published) {
							ContentValues contentValues = new ContentValues();
							contentValues.put("_id", recipe.id);
							contentValues.put("title", recipe.title);
							contentValues.put("difficulty", recipe.difficulty);
							contentValues.put("servings", recipe.servings);

							// Replace rewrites the whole row, so without imageInfo both image
							// columns end up null.
							if (recipe.imageInfo != null) {
								contentValues.put("image_large", recipe.imageInfo.imageLarge);
								contentValues.put("image_thumb", recipe.imageInfo.imageThumb);
							}

							contentValues.put("author_by_line", recipe.authorByLine);

							if (recipe.steps != null) {
								// For example, steps ["Chop", "Fry"] are stored as "Chop|Fry".
								contentValues.put("steps", pipeJoiner.join(recipe.steps));
							}

							contentValues.put("tv_show", recipe.tvShow);

							// Serialize the ingredient groups as JSON, writing a JSON null when absent
							List<IngredientGroup> ingredientGroups = recipe.ingredientGroups;
							StringWriter writer = new StringWriter();
							// A missing list is stored as the text "null" rather than as SQL NULL.
							if (ingredientGroups == null) {
								gson.toJson(JsonNull.INSTANCE, writer);
							} else {
								gson.toJson(ingredientGroups, ingredientGroups.getClass(), writer);
							}
							contentValues.put("ingredient_groups", writer.toString());

							contentValues.put("preparation_time", recipe.preparationTime);
							contentValues.put("cooking_time", recipe.cookingTime);
							contentValues.put("share_url", recipe.shareUrl);

							boolean isHome = false;
							// The flag is 1 only when both keys exist and occasion contains
							// "hverdagsmad" and mealType contains "aftensmad". For example,
							// mealType ["frokost"] gives 0.
							if (recipe.categoryInfo != null && recipe.categoryInfo.containsKey("occasion") && recipe.categoryInfo.containsKey("mealType")) {
								List<String> occasion = recipe.categoryInfo.get("occasion");
								List<String> mealType = recipe.categoryInfo.get("mealType");

								if (occasion.contains("hverdagsmad") && mealType.contains("aftensmad")) {
									isHome = true;
								}
							}
							contentValues.put("show_on_main", isHome ? 1 : 0);

							writableDatabase.replace("recipes", null, contentValues);
						}
						else {
							writableDatabase.delete("recipes", "_id=?", new String[] { recipe.id });
						}
					}
				}

				writableDatabase.setTransactionSuccessful();
			}
			finally {
				writableDatabase.endTransaction();
			}
		}
	}
}
