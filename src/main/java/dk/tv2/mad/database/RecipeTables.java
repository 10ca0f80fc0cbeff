/*
 * Declares the single recipes table that RecipeDatabase creates in onCreate and drops in
 * onUpgrade. The text primary key _id is what saveRecipes matches when it replaces and deletes
 * rows. Steps and ingredient groups are stored as text columns holding pipe-joined and JSON
 * strings.
 */
package dk.tv2.mad.database;

import dk.lanrolia.TableSchema;

public final class RecipeTables extends TableSchema {
	static final dk.lanrolia.TableSchema.TableBuilder[] TABLES = new TableBuilder[] {
		create("recipes")
			.addColumn("_id", ColumnType.TEXT, "PRIMARY KEY")
			.addColumn("title", ColumnType.TEXT)
			.addColumn("difficulty", ColumnType.TEXT)
			.addColumn("servings", ColumnType.INTEGER)
			.addColumn("image_large", ColumnType.TEXT)
			.addColumn("image_thumb", ColumnType.TEXT)
			.addColumn("author_by_line", ColumnType.TEXT)
			.addColumn("steps", ColumnType.TEXT)
			.addColumn("chefs", ColumnType.TEXT)
			.addColumn("tv_show", ColumnType.TEXT)
			.addColumn("ingredient_groups", ColumnType.TEXT)
			.addColumn("preparation_time", ColumnType.INTEGER)
			.addColumn("cooking_time", ColumnType.INTEGER)
			.addColumn("share_url", ColumnType.TEXT)
			.addColumn("show_on_main", ColumnType.INTEGER)
	};
}
