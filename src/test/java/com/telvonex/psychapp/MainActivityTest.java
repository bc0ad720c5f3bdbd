/*
 * Checks under Robolectric that the manifest's launcher entry is MainActivity, and that the
 * launched activity runs inside MainApplication rather than a plain Application.
 */
package com.telvonex.psychapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsMainActivityInsideMainApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when no launcher activity is declared, and the next assertion then fails
        // with a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Android sets this for an installed app; React Native's SoLoader needs it.
        app.getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        // setup() drives the activity through create, start and resume, so React Native's activity
        // code runs before the check.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(activity.getApplication() instanceof MainApplication);
    }
}
