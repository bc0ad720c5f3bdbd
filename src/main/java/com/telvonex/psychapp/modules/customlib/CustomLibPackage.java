/*
 * Registers one native module and no views with React Native, which calls these two factory
 * methods with the app's context when it builds its modules.
 */
package com.telvonex.psychapp.modules.customlib;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands CustomLibModule to React Native; listed in MainApplication's packages.
 */
public class CustomLibPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Builds a fresh CustomLibModule on each call and returns it as a fixed one-element list;
        // the tests read it at index 0.
        return Collections.<NativeModule>singletonList(new CustomLibModule(reactContext));
    }
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
