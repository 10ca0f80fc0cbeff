/*
 * Starts UpdateService with a ResultReceiver and waits for its code. A failure shows an error in
 * place of the progress view. Every other code opens MainActivity and finishes this screen.
 */
package dk.tv2.mad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.TextView;

import dk.tv2.food.R;

/**
 * First start: downloads the recipes through UpdateService, then opens the front page.
 */
public class UpdateActivity extends BaseActivity {

    /**
     * The Handler belongs to the main thread, because the activity is created there. So
     * onReceiveResult can update views directly.
     */
    private ResultReceiver downloadReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // 3 is UpdateService's failure code. 1 (saved) and 2 (nothing new) both count as
            // success.
            if (resultCode == 3) {
                findViewById(R.id.progress).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.text_status)).setText(R.string.download_error);
            } else {
                startActivity(new Intent(UpdateActivity.this, MainActivity.class));
                // Finishing removes this screen, so Back from the front page doesn't return to it.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra(UpdateService.EXTRA_RESULT_RECEIVER, downloadReceiver);
        startService(intent);
    }
}
