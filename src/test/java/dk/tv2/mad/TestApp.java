package dk.tv2.mad;

import android.provider.Settings;

import java.io.IOException;
import java.io.UncheckedIOException;

import stubserver.StubServer;

/**
 * The app as the phone that the tests play starts it: the device has an ANDROID_ID, and the
 * stand-in servers answer through the JVM's proxy settings.
 */
public class TestApp extends App {

    public static StubServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            try {
                server = StubServer.startAsProxy();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c81d07b3e");
        super.onCreate();
    }
}
