/*
 * Wraps the recipe list that Gson parses from each reply of the client's recipes endpoint.
 */
package dk.tv2.mad.ws.model;

import dk.tv2.mad.model.Recipe;

import java.util.List;

/**
 * Response wrapper
 */
public class ServiceResponse {

    /**
     * Gson fills this from the JSON key named "recipes".
     */
    public final List<Recipe> recipes;

    public ServiceResponse(List<Recipe> recipes) {
        this.recipes = recipes;
    }

}
