// Stand-in for the Evvivo SDK's plugin manager (the SDK can't be had here): it loads a plugin's
// native library and registers the plugin's identifier with this SDK once.
package com.evvivo.common.plugins;

import java.util.HashSet;
import java.util.Set;

public class PluginManager {
    public static final int ERROR_ALREADY_REGISTERED = 1;
    public static final int ERROR_LIBRARY_NOT_LOADED = 2;

    public interface PluginErrorCallback {
        void onRegisterError(int errorCode, String errorMessage);
    }

    private final Set<String> mIdentifiers = new HashSet<>();

    public void registerNativePlugins(String library, String identifier, PluginErrorCallback callback) {
        if (mIdentifiers.contains(identifier)) {
            callback.onRegisterError(ERROR_ALREADY_REGISTERED, "Plugin " + identifier + " is already registered");
            return;
        }
        try {
            System.loadLibrary(library);
        } catch (UnsatisfiedLinkError e) {
            callback.onRegisterError(ERROR_LIBRARY_NOT_LOADED, e.getMessage());
            return;
        }
        mIdentifiers.add(identifier);
    }
}
