/*
 * Checks the CREATE statement of the recipes table and how saveRecipes writes rows. It covers
 * which recipes get show_on_main, how steps and absent ingredient groups are stored, and that a
 * later save replaces rows by id and deletes unpublished ones while other rows stay. Values are
 * read back with raw SQL on the table.
 */
package dk.tv2.mad.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import dk.tv2.mad.model.Recipe;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecipeDatabaseTest {

    /**
     * JUnit makes a new instance for each test, so each test opens its own RecipeDatabase on
     * Robolectric's application.
     */
    private final RecipeDatabase database = new RecipeDatabase(RuntimeEnvironment.getApplication());

    /**
     * Only the id, the published flag and the categories vary. The title is "Recipe " plus the id,
     * and the steps are Boil and Serve.
     */
    private static Recipe recipe(String id, boolean published, Map<String, List<String>> categories) {
        return new Recipe(id, "Recipe " + id, "easy", 2, published, 10, 20, null, null, new String[] { "Boil", "Serve" }, "Show", null, categories, null);
    }

    /**
     * Reads one column of one row as text, so an integer comes back as a string such as "1". The
     * column name is spliced into the SQL, while the id is bound as an argument.
     */
    private String column(String id, String column) {
        Cursor cursor = database.getReadableDatabase().rawQuery("SELECT " + column + " FROM recipes WHERE _id = ?", new String[] { id });
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void tableSchemaBuildsTheRecipesTable() {
        String[] sql = RecipeTables.TABLES[0].build();
        assertEquals(1, sql.length);
        assertEquals("CREATE TABLE recipes (_id TEXT PRIMARY KEY, title TEXT, difficulty TEXT, servings INTEGER, image_large TEXT, "
                + "image_thumb TEXT, author_by_line TEXT, steps TEXT, chefs TEXT, tv_show TEXT, ingredient_groups TEXT, "
                + "preparation_time INTEGER, cooking_time INTEGER, share_url TEXT, show_on_main INTEGER)", sql[0]);
    }

    @Test
    public void saveRecipesStoresReplacesAndDeletesUnpublished() {
        List<String> everyday = ImmutableList.of("hverdagsmad");
        List<String> dinner = ImmutableList.of("aftensmad");
        database.saveRecipes(Arrays.asList(
                recipe("1", true, ImmutableMap.of("occasion", everyday, "mealType", dinner)),
                recipe("2", true, ImmutableMap.of("occasion", everyday, "mealType", ImmutableList.of("frokost"))),
                recipe("3", true, ImmutableMap.of("occasion", everyday)),
                recipe("4", true, null)));
        // Only recipe 1 has both occasion hverdagsmad and mealType aftensmad. Recipe 2 has frokost
        // as its meal type and recipe 3 has no meal type, so both get 0.
        assertEquals("1", column("1", "show_on_main"));
        assertEquals("0", column("2", "show_on_main"));
        assertEquals("0", column("3", "show_on_main"));
        // Steps are joined with '|', and null ingredient groups are stored as the text "null".
        assertEquals("Boil|Serve", column("4", "steps"));
        assertEquals("null", column("4", "ingredient_groups"));

        // Recipe 1 comes again without categories, which clears its flag, and recipe 2 comes
        // unpublished, which deletes it. Recipes 3 and 4 are absent from this save and stay, which
        // leaves 3 rows.
        database.saveRecipes(Arrays.asList(recipe("1", true, null), recipe("2", false, null)));
        SQLiteDatabase db = database.getReadableDatabase();
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "recipes"));
        assertEquals("0", column("1", "show_on_main"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "recipes", "_id = '2'"));
    }
}
