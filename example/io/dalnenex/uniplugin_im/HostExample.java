/*
 * Drives a uni-app plugin module under Robolectric the way the host runtime would. startHost
 * builds the application state, the host Activity and the module. call invokes a module method by
 * name, openScreen launches the activity that call started for a result, and finishScreen hands
 * that activity's result back to the module. The calls depend on that order: call and openScreen
 * use the host and module that startHost sets, and finishScreen uses the request code that
 * openScreen saved. Whatever the module sends through callback lands in payloads in arrival order,
 * which run prints and tests compare.
 */
package io.dalnenex.uniplugin_im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * The start: does the uni-app host's part for one JS method call and no more.
 * mvn -B test -Dtest=HostExample -Dmethod=gotoNativePage -Doptions='{}'
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Synchronized so that callbacks made on threads other than the test's can append while the
     * test reads the list.
     */
    public final List<JSONObject> payloads = Collections.synchronizedList(new ArrayList<>());
    /**
     * Both entry points record the same way, so a test cannot tell a one-shot callback from one
     * kept alive. Data that is not a JSONObject throws ClassCastException in the cast.
     */
    public final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            invokeAndKeepAlive(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            System.out.println("JS <- " + data);
            payloads.add((JSONObject) data);
        }
    };
    public Activity host;
    public uniplugin_module module;
    /**
     * Set by openScreen and passed back by finishScreen; it stays zero when no screen was opened.
     */
    private int requestCode;

    /** Like the uni-app runtime: Fresco, the user's grants, a host Activity and the module on it. */
    public void startHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app);
        // Grants every permission the manifest requests, so the module's permission checks pass
        // unless a test denies one afterwards.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        host = Robolectric.setupActivity(Activity.class);
        module = new uniplugin_module();
        // Module calls that start activities go through this instance on host, which is where
        // openScreen looks for them.
        module.mUniSDKInstance = new UniSDKInstance(host);
    }

    /** Calls a @UniJSMethod by name, with the options and callback when it takes them. */
    public void call(String name, JSONObject options) throws Exception {
        // Every public method with this name is invoked, overloads included. A name with no match
        // invokes nothing and raises no error. A method with parameters must take exactly options
        // and callback, or invoke throws.
        for (Method method : uniplugin_module.class.getMethods()) {
            if (method.getName().equals(name)) {
                if (method.getParameterCount() == 0) {
                    method.invoke(module);
                } else {
                    method.invoke(module, options, callback);
                }
            }
        }
        // Runs the work the call posted to the main thread, so its effects are visible before call
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the call started for a result, as the system would. */
    public ActivityController<? extends Activity> openScreen() throws Exception {
        // Takes the next start-for-result recorded on host, so a second openScreen sees the one
        // after it.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // No start, or an intent with no explicit component, means there is no screen to open.
        if (started == null || started.intent.getComponent() == null) {
            return null;
        }
        requestCode = started.requestCode;
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup drives the screen through create, start and resume with the started intent, so the
        // screen sees the extras the module put in.
        return Robolectric.buildActivity(screen, started.intent).setup();
    }

    /** Finishes the screen and forwards its result to the module, as the host Activity does. */
    public void finishScreen(ActivityController<? extends Activity> screen) {
        Activity activity = screen.get();
        // Finishing first fixes the result code and intent the screen set, which are read next.
        activity.finish();
        Intent data = shadowOf(activity).getResultIntent();
        module.onActivityResult(requestCode, shadowOf(activity).getResultCode(), data);
        // The screen is torn down only after the module has its result, and the final idle runs
        // what destroy posted.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth first and prints the text of each shown, non-empty TextView.
     * Button labels are included, since Button extends TextView.
     */
    public static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @After
    public void stopHost() {
        // Pairs with Fresco.initialize in startHost so that the next test can initialize it again.
        Fresco.shutDown();
    }

    @Test
    public void run() throws Exception {
        startHost();
        // The defaults give gotoNativePage with empty options; -Dmethod and -Doptions override
        // them.
        String method = System.getProperty("method", "gotoNativePage");
        call(method, JSON.parseObject(System.getProperty("options", "{}")));
        // Idles the main looper every 50 ms for waitMillis, 500 by default, which is about ten
        // passes. This gives background work time to post its results.
        for (long end = System.currentTimeMillis() + Long.getLong("waitMillis", 500); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Null when the call started no screen; then only the payloads are printed.
        ActivityController<? extends Activity> screen = openScreen();
        if (screen != null) {
            System.out.println("screen: " + screen.get().getClass().getName());
            printTexts(screen.get().getWindow().getDecorView());
            finishScreen(screen);
        }
        System.out.println("reached JS: " + payloads);
    }
}
