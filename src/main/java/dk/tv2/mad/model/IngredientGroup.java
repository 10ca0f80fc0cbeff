/*
 * Named group of ingredients with two alternative lists; IngredientsLayout uses ingredients when
 * it is non-null, else ingredientsOld.
 */
package dk.tv2.mad.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IngredientGroup {
	public final String name;
	public final List<Ingredient> ingredients;
	/**
	 * Gson reads this from the JSON key "field_ingredient".
	 */
	@SerializedName("field_ingredient") public final List<Ingredient> ingredientsOld;

	public IngredientGroup(String name, List<Ingredient> ingredients, List<Ingredient> ingredientsOld) {
		this.name = name;
		this.ingredients = ingredients;
		this.ingredientsOld = ingredientsOld;
	}
}
