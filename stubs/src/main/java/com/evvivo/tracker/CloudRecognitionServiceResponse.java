// Stand-in for the Evvivo SDK's cloud recognition response (the SDK can't be had here).
package com.evvivo.tracker;

import java.util.Map;

public class CloudRecognitionServiceResponse {
    private final boolean mRecognized;
    private final Map<String, String> mTargetInformations;
    private final Map<String, String> mMetadata;

    CloudRecognitionServiceResponse(boolean recognized, Map<String, String> targetInformations, Map<String, String> metadata) {
        mRecognized = recognized;
        mTargetInformations = targetInformations;
        mMetadata = metadata;
    }

    public boolean isRecognized() {
        return mRecognized;
    }

    public Map<String, String> getTargetInformations() {
        return mTargetInformations;
    }

    public Map<String, String> getMetadata() {
        return mMetadata;
    }
}
