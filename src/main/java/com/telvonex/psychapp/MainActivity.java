package com.telvonex.psychapp;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
    /**
     * The JavaScript component that React Native renders in this activity.
     */
    @Override
    protected String getMainComponentName() {
        // Must match the name the JavaScript side registers its root component under.
        return "PsychApp";
    }
}
