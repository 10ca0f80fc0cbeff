/*
 * Linear layout that renders ingredient groups as inflated rows. setIngredients clears the old
 * rows, then picks each group's ingredients list if it is non-null, otherwise ingredientsOld.
 * addIngredientGroup adds an optional header plus one row per ingredient, with alternating
 * backgrounds. Amounts use a shared Danish number format.
 */
package dk.tv2.mad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;

import dk.tv2.food.R;
import dk.tv2.mad.model.Ingredient;
import dk.tv2.mad.model.IngredientGroup;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class IngredientsLayout extends LinearLayout {
	/**
	 * Danish formatting uses a comma as the decimal separator, so 1.5 prints as "1,5".
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance(new Locale("da"));

	private LayoutInflater inflater;

	public IngredientsLayout(Context context) {
		super(context);
		initInflater(context);
	}

	public IngredientsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInflater(context);
	}

	public IngredientsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initInflater(context);

	}

	private void initInflater(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setIngredients(List<IngredientGroup> ingredientGroups) {
		removeAllViews();

		if (ingredientGroups == null || ingredientGroups.isEmpty()) {
			return;
		}

		// With a single group the header is left out by passing a null name.
		if (ingredientGroups.size() == 1) {
			if(ingredientGroups.get(0).ingredients != null) {
				addIngredientGroup(null, ingredientGroups.get(0).ingredients, false);

			} else {
				addIngredientGroup(null, ingredientGroups.get(0).ingredientsOld, true);
			}

		} else {
			for (IngredientGroup group : ingredientGroups) {
				if (group.ingredients != null) {
					addIngredientGroup(group.name, group.ingredients, false);

				} else {
					addIngredientGroup(group.name, group.ingredientsOld, true);
				}
			}

		}
	}

	private void addIngredientGroup(String groupName, List<Ingredient> ingredients, boolean useOldFields) {
		// Groups with a null or empty name get no header row.
		if(!Strings.isNullOrEmpty(groupName)) {
			TextView groupTextView = (TextView) inflateItem(R.layout.item_group);
			groupTextView.setText(groupName);
			addView(groupTextView);
		}

		if (ingredients != null) {
			for (int i = 0; i < ingredients.size(); i++) {
				final Ingredient ingredient = ingredients.get(i);
				View itemIngredientLayout = inflateItem(R.layout.item_ingredient);
				// Even indexes get light gray and odd ones white, so rows 0, 1 and 2 read gray,
				// white, gray.
				if (i % 2 != 0) {
					itemIngredientLayout.setBackgroundResource(android.R.color.white);
				} else {
					itemIngredientLayout.setBackgroundResource(R.color.light_gray);
				}

				// A zero amount leaves the amount view with its layout text. For example, 2.5 with
				// unit "dl" shows "2,5 dl", and a missing unit leaves a trailing space.
				if (ingredient.amount != 0) {
					String amountAndUnit = String.format("%1$s %2$s", numberFormat.format(ingredient.amount),
							ingredient.unit != null ? ingredient.unit.name : "");
					((TextView) itemIngredientLayout.findViewById(R.id.amount)).setText(amountAndUnit);
				}

				// The shown name falls back from displayName to nameOld or name, chosen by which
				// list the ingredient came from.
				if (!Strings.isNullOrEmpty(ingredient.displayName)) {
					((TextView) itemIngredientLayout.findViewById(R.id.name)).setText(ingredient.displayName);

				} else if (useOldFields) {
					((TextView) itemIngredientLayout.findViewById(R.id.name)).setText(ingredient.nameOld.name);

				} else {
					((TextView) itemIngredientLayout.findViewById(R.id.name)).setText(ingredient.name.name);
				}

				addView(itemIngredientLayout);
			}
		}
	}

	private View inflateItem(int resourceId) {
		// Passing this as the parent gives the row its layout params without attaching it; addView
		// attaches it later.
		return inflater.inflate(resourceId, this, false);
	}
}
