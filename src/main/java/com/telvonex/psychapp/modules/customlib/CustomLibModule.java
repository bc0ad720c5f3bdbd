/*
 * Exposes alarm control, an app restart and the system date settings to JavaScript as the React
 * Native module "CustomLibAndroid". setupAlarm enables the boot receiver before scheduling, and
 * removeAlarm disables it before cancelling. This way re-arming after a reboot happens only while
 * an alarm is meant to be set. getConstants passes the two toast durations to JavaScript.
 */
package com.telvonex.psychapp.modules.customlib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class CustomLibModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext raContext = null;
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    /**
     * Keeps the bridge context so later calls can reach the application context and current
     * activity.
     */
    public CustomLibModule(ReactApplicationContext reactContext) { super(reactContext); raContext = reactContext; }
    public Activity currentActivity() { return  raContext.getCurrentActivity(); }
    public Context appContext() { return raContext.getApplicationContext(); }
    @Override
    public String getName() {
        return "CustomLibAndroid";
    }
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }
    /**
     * DONT_KILL_APP changes the receiver's enabled state without stopping the running process.
     */
    public void disableBootReceiver() {
        ComponentName receiver = new ComponentName(appContext(), BootCompletedReceiver.class);
        PackageManager pm = appContext().getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
    public void enableBootReceiver() {
        ComponentName receiver = new ComponentName(appContext(), BootCompletedReceiver.class);
        PackageManager pm = appContext().getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
    @ReactMethod
    public void setupAlarm(int hour, int minute) {
        enableBootReceiver();
        AlarmSetup.setupAlarm(appContext(), hour, minute);
    }
    @ReactMethod
    public void removeAlarm() {
        disableBootReceiver();
        AlarmSetup.removeAlarm(appContext());
    }
    @ReactMethod
    public void restartApp() {
        // Starts the app's launch activity in a new task with CLEAR_TOP, then finishes the current
        // activity.
        Intent i = appContext().getPackageManager().getLaunchIntentForPackage(appContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext().startActivity(i);
        currentActivity().finish();
    }
    @ReactMethod
    public void openDateSettings() {
        // Opens the system date and time settings with request code 0.
        currentActivity().startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
    }
}
