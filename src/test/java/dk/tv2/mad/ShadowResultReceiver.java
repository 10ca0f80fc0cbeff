package dk.tv2.mad;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

/**
 * Takes the place of Robolectric's shadow, which calls onReceiveResult at once on the sender's
 * thread. With no method of its own it lets the real send run, which posts each result to the
 * receiver's handler, as a phone does.
 */
@Implements(ResultReceiver.class)
public class ShadowResultReceiver {
}
