/*
 * Immutable ingredient record with an amount, a display label and two name entries; each Info
 * pairs a readable name with a machine name.
 */
package dk.tv2.mad.model;

import com.google.gson.annotations.SerializedName;

public class Ingredient {
	public final double amount;
	public final String displayName;
	public final Info unit;
	public final Info name;
	/**
	 * Gson fills this from the JSON key "ingredient".
	 */
	@SerializedName("ingredient") public final Info nameOld;

	public Ingredient(int amount, String displayName, Info unit, Info name, Info nameOld) {
		this.amount = amount;
		this.displayName = displayName;
		this.unit = unit;
		this.name = name;
		this.nameOld = nameOld;
	}

	public static class Info {
		public final String name;
		public final String machineName;

		public Info(String name, String machineName) {
			this.name = name;
			this.machineName = machineName;
		}
	}
}
