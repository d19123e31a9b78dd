// Stand-in for the Evvivo SDK's target collection resource (the SDK can't be had here). A
// collection is the stand-in's own plain text file, one target a line:
//   image <name> <scale x> <scale y> [key=value ...]
//   object <name> <scale x> <scale y> <scale z> [key=value ...]
// Blank lines and lines starting with # are skipped. It loads after the create call returns.
package com.evvivo.tracker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TargetCollectionResource {
    public static final int ERROR_NOT_READABLE = 1;
    public static final int ERROR_NOT_PARSABLE = 2;

    private Map<String, CollectionTarget> mTargets;
    boolean mDestroyed;

    TargetCollectionResource(String path, TargetCollectionResourceLoadingCallback callback) {
        TrackerManager.later(() -> {
            if (mDestroyed) {
                return;
            }
            try {
                mTargets = read(new File(path));
            } catch (IOException e) {
                callback.onError(ERROR_NOT_READABLE, "Could not read " + path);
                return;
            } catch (IllegalArgumentException e) {
                callback.onError(ERROR_NOT_PARSABLE, "Could not parse " + path + ": " + e.getMessage());
                return;
            }
            callback.onFinish();
        });
    }

    /** The loaded targets of that kind by name, or null when the collection holds none. */
    Map<String, CollectionTarget> targets(String kind) {
        if (mTargets == null) {
            return null;
        }
        Map<String, CollectionTarget> targets = new LinkedHashMap<>();
        for (CollectionTarget target : mTargets.values()) {
            if (target.mKind.equals(kind)) {
                targets.put(target.mName, target);
            }
        }
        return targets.isEmpty() ? null : targets;
    }

    static Map<String, CollectionTarget> read(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath());
        Map<String, CollectionTarget> targets = new LinkedHashMap<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+");
            int scales = words[0].equals("image") ? 2 : words[0].equals("object") ? 3 : 0;
            if (scales == 0 || words.length < 2 + scales) {
                throw new IllegalArgumentException("line " + (i + 1) + ": expected image <name> <x> <y> or object <name> <x> <y> <z>");
            }
            float[] scale = new float[scales];
            for (int s = 0; s < scales; s++) {
                try {
                    scale[s] = Float.parseFloat(words[2 + s]);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("line " + (i + 1) + ": " + words[2 + s] + " is not a scale");
                }
            }
            Map<String, String> metadata = new LinkedHashMap<>();
            for (int w = 2 + scales; w < words.length; w++) {
                String[] pair = words[w].split("=", 2);
                if (pair.length != 2) {
                    throw new IllegalArgumentException("line " + (i + 1) + ": " + words[w] + " is not key=value");
                }
                metadata.put(pair[0], pair[1]);
            }
            targets.put(words[1], new CollectionTarget(words[0], words[1], scale, metadata));
        }
        return targets;
    }
}
