/*
 * Drives the app under Robolectric the way a phone would. start first registers the manifest's
 * services for binding, then opens the launcher Activity; follow then repeatedly idles the main
 * looper, opens every Activity the app asked for, destroys finished ones, resumes the one that
 * comes back and starts any requested services. The started list acts as the back stack, and its
 * top is the newest controller that is neither finishing nor destroyed. The stopped set marks
 * covered controllers so they are not stopped twice and are restarted when they come back.
 * Services sit in static maps, so they are shared by every Phone in the JVM.
 */
package com.privenex.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The phone for tests and for the start command: launches the app's launcher Activity as Android would
 * (the Application is already created by Robolectric from the manifest), then follows every Activity the
 * app starts, running the main looper and waiting for the stand-ins' answers.
 */
public final class Phone {
    /**
     * Set only by open, to the newest Activity opened; it is not moved back when that Activity
     * finishes, so follow's result can differ from top().
     */
    public Activity current;
    /**
     * Controllers in the order they were opened; entries are never removed, so destroyed ones stay
     * in the list and topController skips them.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * Controllers that open paused and stopped when another Activity covered them; backStack
     * removes an entry when it destroys or restarts that controller.
     */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /** Static: a new start of the app ends the last run's services, whose socket threads would live on. */
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * Service class names whose onStartCommand has already run since the last offerServices
     * cleared the set.
     */
    private static final Set<String> startedServices = new HashSet<>();

    /**
     * On a phone Retrofit hands its answers to the main thread; it detects the phone by the VM name,
     * which Robolectric's JVM does not carry, so the VM name is shown as Android's while Retrofit
     * picks its platform (nothing else reads it then).
     */
    public Phone() {
        // Kept so the real name can be put back once the platform has been chosen.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // initialize true runs the static initialiser only if the class is not yet initialised
            // in this loader, so only the first Phone in the JVM affects the choice.
            Class.forName("retrofit2.Platform", true, Phone.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts the app from its launcher intent and follows it to the screen it settles on. */
    public Activity start() {
        // Runs before the launch, so bindings exist before any Activity can bind; it also ends the
        // services of a previous start.
        offerServices();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        // Three seconds of following lets delayed posts and chained Activity starts play out; the
        // result is the last Activity opened.
        return follow(3000);
    }

    /** Runs the looper for ms (delayed posts included), opening each Activity the app started. */
    public Activity follow(long ms) {
        // Wall-clock deadline; the do-while always makes at least one pass, so follow(0) is a
        // single pass.
        long end = System.currentTimeMillis() + ms;
        do {
            // Each pass moves the looper's clock 50 ms and runs what falls due, but sleeps only 10
            // ms, so looper time can run up to five times faster than real time.
            idle(50);
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An intent with no component is dropped, because open needs a class name.
                if (next.getComponent() != null) {
                    open(next);
                }
            }
            // Runs after the new Activities are opened, so one that finished right after starting
            // the next is destroyed and the correct controller is resumed.
            backStack();
            // Robolectric lists a bound service as started too: each service gets its start once.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Set.add returns false for a repeat, so a service that is bound and then started,
                // or started twice, gets onStartCommand once; flags 0 and start id 1 are passed
                // every time.
                if (startedServices.add(next.getComponent().getClassName())) {
                    service(next.getComponent().getClassName()).onStartCommand(next, 0, 1);
                }
            }
            // Gives network threads real time to post their answers, which the next idle then runs
            // on the main looper.
            pause();
        } while (System.currentTimeMillis() < end);
        return current;
    }

    /** Follows until the condition holds (network answers arrive on other threads), at most ms. */
    public boolean until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // follow(0) is exactly one pass: a 50 ms idle, openings, back stack, service starts
            // and a 10 ms sleep.
            follow(0);
            if (done.getAsBoolean()) {
                return true;
            }
        }
        // With ms of 0 or less no pass runs, and the condition is read only here.
        return done.getAsBoolean();
    }

    /**
     * As Android does, a bound or started service of the manifest is created on its first bind or start
     * (not before: LocalService reads what HomeActivity set), and binding hands over its onBind binder.
     */
    private void offerServices() {
        // The services are static, so those from the previous Phone are still alive; they are
        // destroyed before this start.
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
        startedServices.clear();
        // Drains start requests queued during those onDestroy calls, so follow never hands them to
        // this run's services.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // what the last run's services started as they ended (RomoteService) is of that run
        }
        Context app = RuntimeEnvironment.getApplication();
        // With false, unbindService does not call the connection's onServiceDisconnected.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        try {
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_SERVICES).services) {
                final String name = info.name;
                // Each manifest service is registered, so bindService with an intent naming that
                // class returns this binder under its component name.
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent().setClassName(app, name), new ComponentName(app, name), new Binder() {
                            // Cached for each registration, so the service's onBind runs once, on
                            // the first interface query, and that query is what creates the
                            // service.
                            private IBinder binder;

                            @Override
                            public IInterface queryLocalInterface(String descriptor) {
                                if (binder == null) {
                                    binder = service(name).onBind(new Intent().setClassName(app, name));
                                }
                                // The client that asks for a local interface gets the one from the
                                // service's own binder, in the same process.
                                return binder.queryLocalInterface(descriptor);
                            }
                        });
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * onCreate is called as Android calls it: ServiceController.create would run the looper in between,
     * so the binding Activity's first message to the service would come after the service's own news.
     */
    @SuppressWarnings("unchecked")
    private Service service(String name) {
        // computeIfAbsent keeps one instance per class until offerServices clears the map.
        return services.computeIfAbsent(name, key -> {
            try {
                // get() returns the instance without running any lifecycle step, so onCreate is
                // called directly on the next line.
                Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(key)).get();
                service.onCreate();
                return service;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Opens an Activity over the one on top, which is paused, then stopped, as on Android. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Looked up before the new controller is added, so this is the screen being covered.
            ActivityController<? extends Activity> below = topController();
            if (below != null) {
                // Paused before the new Activity is set up and stopped after it, the order Android
                // uses when one Activity starts another.
                below.pause();
            }
            // setup takes the new Activity through create, start, postCreate, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            current = controller.get();
            if (below != null) {
                below.stop();
                // Recorded so that backStack restarts it, not only resumes it, when it is on top
                // again.
                stopped.add(below);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finished Activities are destroyed; the one that comes back on top is restarted and resumed. */
    private void backStack() {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                // A covered Activity is already stopped, so pause and stop run only if it was
                // still running; remove also drops it from the set.
                if (!stopped.remove(controller)) {
                    controller.pause().stop();
                }
                controller.destroy();
            }
        }
        ActivityController<? extends Activity> top = topController();
        // Only a stopped top is restarted, and remove makes that happen once per return; a top
        // that was never covered is left resumed.
        if (top != null && stopped.remove(top)) {
            top.restart().resume();
        }
    }

    private ActivityController<? extends Activity> topController() {
        // Newest first, so the first live controller found is the top.
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return started.get(i);
            }
        }
        return null;
    }

    /** The Activity on top: the newest one that is not finishing. */
    public Activity top() {
        ActivityController<? extends Activity> top = topController();
        return top == null ? null : top.get();
    }

    private static void idle(long ms) {
        // idleFor advances the looper's clock by ms and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void pause() {
        try {
            // A real sleep, unlike idle, so other threads can make progress.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of the visible TextViews (buttons and edit boxes included) of the Activity on top. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Starting at the decor view covers the whole window of the top Activity.
        collect(top().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Skips both INVISIBLE and GONE, and a hidden group hides its whole subtree, so the walk
        // stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews, so their labels and contents are collected too;
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the Activity on top into a PNG (needs @GraphicsMode(NATIVE)). */
    public void screenshot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        // A window that has not been laid out has width 0, and 1080 by 1920 is used instead.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/ on the first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
