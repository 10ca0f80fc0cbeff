package dk.tv2.mad.ws;

import com.google.gson.Gson;

import dk.tv2.mad.ws.model.ServiceResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Web service client to download recipes.
 */
public class TV2MadClient {

    private static final String TAG = "TV2MadService";

    private static final String BASE_URL = "http://recipe-backend.example/api/v1/";

    /**
     * Both overloads request the same "recipes" path. The one-argument form sends no "date" query
     * parameter, only "from".
     */
    public interface TV2MadService {
        @GET("recipes")
        Call<ServiceResponse> getRecipes(@Query("from") int recipeStart, @Query("date") String date);

        @GET("recipes")
        Call<ServiceResponse> getRecipes(@Query("from") int recipeStart);
    }

    private static TV2MadService sService;

    public static TV2MadService getService() {
        // Built on the first call and reused by every later call.
        if (sService == null) {
            sService = buildServiceClient();
        }
        return sService;
    }

    /**
     * Create a new service client.
     * @return the service client
     */
    private static TV2MadService buildServiceClient() {
        // This is the default Gson that suffices to parse a json data model matching 1-1.
        Gson gson = new Gson();
        return new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create(gson)).build().create(TV2MadService.class);
    }

}
