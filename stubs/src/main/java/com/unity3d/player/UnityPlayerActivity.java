// Stand-in for Unity's UnityPlayerActivity: the engine can't be had here, so it is a plain Activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unity's own creates and shows a UnityPlayer view.
 */
public class UnityPlayerActivity extends Activity {
}
