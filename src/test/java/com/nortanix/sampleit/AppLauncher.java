/*
 * Boots the app under Robolectric the way a device would, then captures its first screen.
 * prepareServices builds every service in the manifest before the activity exists and registers
 * each one's binder, so binds succeed and started services can be run from the loop in start.
 * start finds the launcher activity through the package manager, runs the main looper and any
 * pending service starts for ten seconds of real time, and fixes the tab layout. It then prints
 * the visible texts and draws the decor view twice into a PNG. Indicators must be moved before
 * texts are printed and the bitmap sized, since moving them lays out the screen again.
 */
package com.nortanix.sampleit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app the way Android does: the manifest's Application, then the activity its
 * launcher intent names. Prints the texts on screen and writes target/screenshot.png. Not part
 * of the test run: started by the README's command (mvn test -Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, ServiceController<? extends Service>> services = prepareServices(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component gives the class name; asSubclass fails at once if that
        // class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // let the app load its data and images from the servers, its clock running
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each recorded service start is taken once and run by the controller prepared for
            // that class name, with start id 1.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                services.get(started.getComponent().getClassName()).withIntent(started).startCommand(0, 1);
            }
        }
        View screen = activity.getWindow().getDecorView();
        moveTabIndicators(screen);
        printTexts(screen);
        // The bitmap's size comes from the decor view's bounds after the layout done in
        // moveTabIndicators.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // the first frame starts the images' fade-in; the second shows them
        screen.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    /**
     * Android runs the services an app starts or binds: here each of the manifest's services is
     * created, ready to be bound, and started when the app starts it.
     */
    private static Map<String, ServiceController<? extends Service>> prepareServices(Application app) throws Exception {
        // a device always has the sticky battery state, which the SDK reads
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100));
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        // GET_SERVICES fills the services array of the package info with the manifest's service
        // entries.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ServiceController<? extends Service> service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class));
            // The binder from onBind is registered for the component, so any bindService call on
            // it gets that binder.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), service.get().onBind(null));
            // Controllers are keyed by class name, matching how start looks up a started intent's
            // component.
            services.put(info.name, service.create());
        }
        return services;
    }

    /**
     * Robolectric's TabHost adds each tab's indicator to the TabHost itself; Android puts it in
     * the TabWidget, and so does this, before the screen is laid out and drawn.
     */
    private static void moveTabIndicators(View view) {
        if (view instanceof TabHost) {
            TabHost tabHost = (TabHost) view;
            // Child 0 stays in place and the rest move. Going from last to first and inserting
            // each at index 0 keeps their order: with children c0, t1, t2, t2 goes in first, then
            // t1 before it, giving t1, t2.
            for (int i = tabHost.getChildCount() - 1; i > 0; i--) {
                View indicator = tabHost.getChildAt(i);
                tabHost.removeViewAt(i);
                // Width 0 with weight 1 shares the widget's width equally among the indicators.
                tabHost.getTabWidget().addView(indicator, 0, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                moveTabIndicators(((ViewGroup) view).getChildAt(i));
            }
        }
        // Each view is measured again at its current size and laid out at its current bounds after
        // its children are handled, so moved indicators get a place inside the widget.
        view.measure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(view.getHeight(), MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static void printTexts(View view) {
        // Only VISIBLE views are read; an invisible or gone view is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
