// Part of the Evvivo SDK stand-in: one target of a collection file.
package com.evvivo.tracker;

import java.util.Map;

final class CollectionTarget {
    final String mKind;
    final String mName;
    final float[] mScale;
    final Map<String, String> mMetadata;

    CollectionTarget(String kind, String name, float[] scale, Map<String, String> metadata) {
        mKind = kind;
        mName = name;
        mScale = scale;
        mMetadata = metadata;
    }
}
