// Stand-in for the Evvivo SDK's object tracker configuration (the SDK can't be had here): the
// activities pass none, and it holds nothing.
package com.evvivo.tracker;

public class ObjectTrackerConfiguration {
}
