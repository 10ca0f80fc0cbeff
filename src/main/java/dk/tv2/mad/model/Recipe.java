/*
 * Immutable recipe record holding metadata, step texts, a category map, ingredient groups and
 * image references. The constructor only assigns fields, and callers read the public final fields
 * directly. toString prints a readable subset for logging.
 */
package dk.tv2.mad.model;

import com.google.common.base.MoreObjects;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Recipe {
	public final String id;
	public final String title;
	public final String difficulty;
	public final int servings;
	public final boolean published;
	/**
	 * Boxed so either time can be null when absent, unlike servings, which is a primitive int.
	 */
	public final Integer preparationTime, cookingTime;
	public final String authorByLine;
	public final String[] steps;
	public final String tvShow;
	public final String shareUrl;

	public final Map<String, List<String>> categoryInfo;
	public final List<IngredientGroup> ingredientGroups;
	public final ImageInfo imageInfo;


	public Recipe(String id, String title, String difficulty, int servings, boolean published,
			Integer preparationTime, Integer cookingTime,
			ImageInfo imageInfo,
			String authorByLine, String[] steps, String tvShow,
			String shareUrl,
			Map<String, List<String>> categoryInfo,
			List<IngredientGroup> ingredientGroups) {
		this.id = id;
		this.title = title;
		this.difficulty = difficulty;
		this.servings = servings;
		this.published = published;
		this.preparationTime = preparationTime;
		this.cookingTime = cookingTime;
		this.authorByLine = authorByLine;
		this.steps = steps;
		this.tvShow = tvShow;
		this.shareUrl = shareUrl;
		this.categoryInfo = categoryInfo;
		this.ingredientGroups = ingredientGroups;
		this.imageInfo = imageInfo;
	}

	@Override
	public String toString() {
		// Leaves out published, both times, shareUrl, categories, ingredient groups and image;
		// steps go through Arrays.toString so they print as contents rather than an array
		// reference.
		return MoreObjects.toStringHelper(Recipe.class.getSimpleName())
				.add("id", id)
				.add("title", title)
				.add("difficulty", difficulty)
				.add("servings", servings)
				.add("authorByLine", authorByLine)
				.add("steps", Arrays.toString(steps))
				.add("tvShow", tvShow)
				.toString();
	}

	/**
	 * Pair of image references, one large and one thumbnail.
	 */
	public static class ImageInfo {
		public final String imageLarge;
		public final String imageThumb;

		public ImageInfo(String imageLarge, String imageThumb) {
			this.imageLarge = imageLarge;
			this.imageThumb = imageThumb;
		}
	}
}
