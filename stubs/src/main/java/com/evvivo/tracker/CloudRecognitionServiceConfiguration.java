// Stand-in for the Evvivo SDK's cloud recognition configuration (the SDK can't be had here). The
// server URL is a region's name (europe, americas, china) or a custom server: a folder's path or
// file: URL (see TrackerManager).
package com.evvivo.tracker;

public class CloudRecognitionServiceConfiguration {
    String mServerURL;

    public void setCloudRecognitionServerURL(String serverURL) {
        mServerURL = serverURL;
    }
}
