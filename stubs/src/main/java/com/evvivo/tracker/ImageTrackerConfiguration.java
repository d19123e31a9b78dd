// Stand-in for the Evvivo SDK's image tracker configuration (the SDK can't be had here).
package com.evvivo.tracker;

import java.util.Map;

public class ImageTrackerConfiguration {
    public enum ImageRecognitionRangeExtension { ON, OFF, AUTO }

    String[] mExtendedTargets = new String[0];
    int mMaximumNumberOfConcurrentlyTrackableTargets = 1;
    ImageRecognitionRangeExtension mRangeExtension = ImageRecognitionRangeExtension.AUTO;
    Map<String, Integer> mPhysicalTargetImageHeights;

    public void setExtendedTargets(String[] extendedTargets) {
        mExtendedTargets = extendedTargets;
    }

    public void setMaximumNumberOfConcurrentlyTrackableTargets(int maximum) {
        mMaximumNumberOfConcurrentlyTrackableTargets = maximum;
    }

    public void setImageRecognitionRangeExtension(ImageRecognitionRangeExtension rangeExtension) {
        mRangeExtension = rangeExtension;
    }

    public void setPhysicalTargetImageHeights(Map<String, Integer> heights) {
        mPhysicalTargetImageHeights = heights;
    }
}
