/*
 * Tests CustomLibModule as JavaScript reaches it. The module is found through MainApplication's
 * package list, with its name and toast-length constants. It is then called with a resumed
 * activity set as the React context's current activity, to restart the app or open the date
 * settings. Starts are read from Robolectric's shadows, not actually performed.
 */
package com.telvonex.psychapp.modules.customlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactApplicationContext;
import com.telvonex.psychapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomLibModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext reactContext = new ReactApplicationContext(app);
    /**
     * Built through the package as React Native does, sharing reactContext, so an activity resumed
     * there is visible to the module.
     */
    private final CustomLibModule module = (CustomLibModule) new CustomLibPackage().createNativeModules(reactContext).get(0);

    /**
     * Resumes a plain activity and reports it to the React context, which makes it the current
     * activity the module acts on.
     */
    private Activity resumeCurrentActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(activity);
        return activity;
    }

    @Test
    public void appsPackageListGivesTheModuleWithItsNameAndConstants() throws Exception {
        // React Native reads the packages through this protected method of the app's host.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        List<?> packages = (List<?>) getPackages.invoke(((ReactApplication) app).getReactNativeHost());
        // Index 1 follows the order in MainApplication, after MainReactPackage.
        CustomLibPackage customLibPackage = (CustomLibPackage) packages.get(1);
        CustomLibModule module = (CustomLibModule) customLibPackage.createNativeModules(reactContext).get(0);
        assertEquals("CustomLibAndroid", module.getName());
        // The constants map exposes Android's Toast durations as SHORT and LONG.
        assertEquals(Toast.LENGTH_SHORT, module.getConstants().get("SHORT"));
        assertEquals(Toast.LENGTH_LONG, module.getConstants().get("LONG"));
    }

    @Test
    public void restartAppStartsTheLauncherAgainAndFinishesTheCurrentActivity() {
        Activity current = resumeCurrentActivity();
        module.restartApp();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Masking checks that both flags are set while still allowing others.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, started.getFlags() & flags);
        // The old activity must be finishing, so only the relaunched one remains.
        assertTrue(current.isFinishing());
    }

    @Test
    public void openDateSettingsStartsTheDateSettingsForAResult() {
        Activity current = resumeCurrentActivity();
        module.openDateSettings();
        // A start for a result is recorded on the current activity, not on the application.
        ShadowActivity.IntentForResult started = shadowOf(current).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_DATE_SETTINGS, started.intent.getAction());
    }
}
