// Stand-in for the Evvivo SDK's build information (the SDK can't be had here): that of the stubs
// build itself, which Maven writes into build.properties.
package com.evvivo.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SDKBuildInformation {
    private final Properties mProperties = new Properties();

    public SDKBuildInformation() {
        try (InputStream in = SDKBuildInformation.class.getResourceAsStream("/com/evvivo/build.properties")) {
            mProperties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("The stubs build lacks its build information", e);
        }
    }

    public String getBuildConfiguration() {
        return mProperties.getProperty("configuration");
    }

    public String getBuildDate() {
        return mProperties.getProperty("date");
    }

    public String getBuildNumber() {
        return mProperties.getProperty("number");
    }

    public String getVersion() {
        return mProperties.getProperty("version");
    }
}
