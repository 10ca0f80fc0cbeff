package dk.tv2.mad;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import dk.tv2.mad.model.Recipe;
import dk.tv2.mad.ws.TV2MadClient;
import dk.tv2.mad.ws.model.ServiceResponse;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Downloads the recipes page by page into the database: all of them the first time, afterwards
 * those changed since the last update. The receiver in EXTRA_RESULT_RECEIVER gets 1 when recipes
 * were saved, 2 when there was nothing new and 3 when the download failed.
 */
public class UpdateService extends IntentService {

    private static final String TAG = UpdateService.class.getSimpleName();

    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    public UpdateService() {
        super(TAG);
    }

    /**
     * The time of the last complete download in milliseconds, -1 before the first one.
     */
    public static long getLastUpdate() {
        return App.getPreferences().getLong("last_update", -1);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        long lastUpdate = getLastUpdate();
        long updateTime = System.currentTimeMillis();
        TV2MadClient.TV2MadService service = TV2MadClient.getService();
        boolean saved = false;
        int resultCode;
        try {
            for (int from = 0; ; ) {
                Call<ServiceResponse> call = lastUpdate == -1 ? service.getRecipes(from)
                        : service.getRecipes(from, String.valueOf(lastUpdate / 1000));
                Response<ServiceResponse> response = call.execute();
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                List<Recipe> recipes = response.body().recipes;
                if (recipes == null || recipes.isEmpty()) {
                    break;
                }
                App.getDatabaseHelper().saveRecipes(recipes);
                saved = true;
                from += recipes.size();
            }
            App.getPreferences().edit().putLong("last_update", updateTime).commit();
            resultCode = saved ? 1 : 2;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Download failed", e);
            resultCode = 3;
        }
        if (receiver != null) {
            receiver.send(resultCode, null);
        }
    }
}
