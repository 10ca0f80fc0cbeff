package dk.tv2.mad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the phone: launches the activities and runs the services that the app starts, as Android
 * would, moves the activities through their lifecycle and idles the main looper.
 */
public final class Host extends ExternalResource {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** Intents started for other apps, such as the share chooser. */
    public final List<Intent> otherIntents = new ArrayList<>();

    public Activity launch(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).create();
        // an activity that finishes in onCreate is never shown; it ends once what it started is
        if (controller.get().isFinishing()) {
            launchStartedActivities();
            controller.destroy();
            return controller.get();
        }
        ActivityController<? extends Activity> previous = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        controller.start().postCreate(null).resume().visible();
        activities.add(controller);
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
                activities.remove(previous);
            }
        }
        return controller.get();
    }

    private void launchStartedActivities() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                launch(intent);
            } else {
                otherIntents.add(intent);
            }
        }
    }

    public Activity launch(Class<? extends Activity> activityClass) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /** The activity on top, or null when every activity has finished. */
    public Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Presses back on the top activity, as the system's back button does. */
    public void pressBack() {
        current().onBackPressed();
        step();
    }

    /**
     * Runs the app until the condition holds, or fails after ten seconds.
     */
    public void runUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * One turn of the phone: the main looper's due messages, the services and activities that
     * were started, and the top activity's end when it finished.
     */
    public void step() {
        // one frame, so layout and drawing run too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = Robolectric.buildService(serviceClass(intent), intent).create();
            service.startCommand(0, services.size() + 1);
            services.add(service);
        }
        for (ServiceController<? extends Service> service : new ArrayList<>(services)) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                services.remove(service);
            }
        }
        launchStartedActivities();
        ActivityController<? extends Activity> top = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (top != null && top.get().isFinishing()) {
            top.pause();
            activities.remove(top);
            if (!activities.isEmpty()) {
                activities.get(activities.size() - 1).restart().resume();
            }
            top.stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After a test: the user leaves, every activity and service ends.
     */
    @Override
    protected void after() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).get().finish();
            if (i == activities.size() - 1) {
                activities.get(i).pause().stop();
            }
            activities.get(i).destroy();
        }
        activities.clear();
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        return (Class<? extends Activity>) loadClass(intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        return (Class<? extends Service>) loadClass(intent);
    }

    private static Class<?> loadClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
