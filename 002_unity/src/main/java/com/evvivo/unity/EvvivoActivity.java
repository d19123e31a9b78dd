/*
 * Connects a Unity scene to the Evvivo native SDK. Unity calls the public methods to start, pause
 * and tear down the SDK, to load target collections and cloud recognition services into maps keyed
 * by caller-chosen identifiers, to build at most one tracker at a time from them, and to change
 * camera settings. SDK callbacks either store the latest target name and matrices in fields that
 * the poll getters return, or forward an event string through SendMessage, with payload fields
 * joined by '|' separators. startEvvivoNativeSDK reads the license, resolution, Camera2 flag and
 * texture id that earlier calls stored, and updateAndDraw then drives each frame. A second native
 * path passes camera frames from cameraFrameAvailable to getCameraFrame under mFrameLock, and an
 * input plugin lets Unity push its own frames through the native methods.
 */
package com.evvivo.unity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.evvivo.NativeStartupConfiguration;
import com.evvivo.EvvivoSDK;
import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.camera.CameraSettings.CameraFocusMode;
import com.evvivo.common.camera.CameraSettings.CameraPosition;
import com.evvivo.common.camera.CameraSettings.CameraResolution;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.plugins.PluginManager.PluginErrorCallback;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.common.tracking.TrackingMapRecorderEventListener;
import com.evvivo.common.util.SDKBuildInformation;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudRecognitionServiceListener;
import com.evvivo.tracker.CloudRecognitionServiceResponse;
import com.evvivo.tracker.ContinuousCloudRecognitionServiceInterruptionListener;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.InitializationPose;
import com.evvivo.tracker.InstantTarget;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;
import com.evvivo.tracker.TrackerManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import static com.evvivo.common.camera.CameraSettings.CameraResolution.AUTO;
import static com.evvivo.common.camera.CameraSettings.CameraResolution.FULL_HD_1920x1080;
import static com.evvivo.common.camera.CameraSettings.CameraResolution.HD_1280x720;
import static com.evvivo.common.camera.CameraSettings.CameraResolution.SD_640x480;

/**
 * Activity that hosts the Unity player and drives the Evvivo native SDK for it. Results reach
 * Unity two ways: events through UnitySendMessage to the object named in mTrackerManagerName, and
 * tracking state that Unity polls through getTrackingData, getProjectionMatrix and
 * getTrackingMatrix.
 */
public class EvvivoActivity extends UnityPlayerActivity implements
        ExternalRendering, TrackingMapRecorderEventListener,
        ImageTrackerListener, ObjectTrackerListener,
        InstantTrackerListener, CameraManagerListener {
    private static final String TAG = "EvvivoUnityPlugin";
    private EvvivoSDK mEvvivoSDK = null;
    /**
     * Static, and set in onCreate, so getCameraInfo has a Context before any SDK exists.
     */
    public static Context ctx = null;
    private RenderExtension mRenderExtension = null;
    /**
     * Last surface size handed to the render extension; updateAndDraw compares against it so
     * onSurfaceChanged runs only when the size really changes.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * null means nothing is tracked, an empty string is what the instant tracker callbacks store,
     * and any other value is the recognized image or object target name.
     */
    private String mCurrentTargetName = null;
    /**
     * Tracker callbacks assign whole new arrays to these two fields rather than writing into them;
     * lost callbacks reset them to fresh zero-filled 16-element arrays.
     */
    private float[] mCurrentProjectionMatrix = new float[16];
    private float[] mCurrentViewMatrix = new float[16];
    private String mLicenseKey;
    /**
     * Receiver object for every UnitySendMessage call; stays empty until initActivity or
     * registerTrackerManager sets it.
     */
    private String mTrackerManagerName = "";
    /**
     * At most one of these three trackers is non-null at a time, because every instantiate method
     * first passes checkForExistingTrackers.
     */
    private ImageTracker mImageTracker;
    private ObjectTracker mObjectTracker;
    private InstantTracker mInstantTracker;
    /**
     * Keyed by the identifier the caller chooses, which is echoed back in every event about that
     * resource; a failing load removes its entry again.
     */
    private Map<Long,TargetCollectionResource> mTargetCollectionResources = new HashMap<>();
    private Map<Long,CloudRecognitionService> mCloudRecognitionServices = new HashMap<>();
    /**
     * Read only when startEvvivoNativeSDK builds a new SDK instance.
     */
    private CameraResolution mInitializationResolution = CameraResolution.AUTO;
    /**
     * Pending frame published by cameraFrameAvailable and not yet taken by getCameraFrame; these
     * fields are read and written only while mFrameLock is held.
     */
    private int mNextFrameWidth;
    private int mNextFrameHeight;
    private int mNextFrameSize;
    private long mNextFrameData;
    private int mNextFrameColorSpace;
    private boolean mNextFrameHasStrides;
    private boolean mNewCameraFrameAvailable;
    /**
     * Buffer handle and size that copyMemory returned last time; both go back into the next
     * copyMemory call.
     */
    private int mCurrentFrameSize;
    private long mCurrentFrameData;
    /**
     * Created in registerPlugin, which the frame handoff methods need to have run first.
     */
    private Lock mFrameLock;
    /**
     * Kept so the id can go into the startup configuration and to the input plugin when it
     * registers.
     */
    private int mRenderTargetTextureId;
    /**
     * Gates nativeUpdate in updateAndDraw and the OnCameraReleased message.
     */
    private boolean mInputPluginRegistered = false;
    /**
     * Read when a new SDK is created and by getCameraInfo.
     */
    private boolean mCamera2Enabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any other method can run, so getCameraInfo works without a started SDK.
        ctx = this;
        mCurrentProjectionMatrix = new float[16];
        mCurrentViewMatrix = new float[16];
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls reach the SDK and render extension only after startEvvivoNativeSDK has
        // created them.
        if (null != mEvvivoSDK) {
            mEvvivoSDK.onResume();
            mRenderExtension.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The SDK and the render extension are paused together, in the same order
        // stopEvvivoNativeSDK uses.
        if (null != mEvvivoSDK) {
            mEvvivoSDK.onPause();
            mRenderExtension.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mEvvivoSDK) {
            mEvvivoSDK.onDestroy();
        }
    }

    /**
     * Must run before startEvvivoNativeSDK, which copies mLicenseKey into the startup
     * configuration; the manager name becomes the target of every later SendMessage.
     */
    public void initActivity(String licenseKey, String trackerManagerName) {
        mLicenseKey = licenseKey;
        mTrackerManagerName = trackerManagerName;
    }

    /**
     * Stores the surface size first, so both the resume branch and a new start pass the latest
     * size to the render extension.
     */
    public void startEvvivoNativeSDK(int surfaceWidth, int surfaceHeight) {
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
        // A start after stopEvvivoNativeSDK resumes the paused SDK, whose trackers remain; only a
        // start after destroyEvvivoNativeSDK creates a new instance.
        if (mEvvivoSDK != null) {
            mRenderExtension.onSurfaceChanged(null, mSurfaceWidth, mSurfaceHeight);
            mEvvivoSDK.onResume();
            mRenderExtension.onResume();
            return;
        }
        mEvvivoSDK = new EvvivoSDK(this);
        // The listener is set before onCreate, so any camera event raised during onCreate can
        // already reach this activity.
        mEvvivoSDK.getCameraManager().setListener(this);
        NativeStartupConfiguration startupConfiguration = new NativeStartupConfiguration();
        startupConfiguration.setLicenseKey(mLicenseKey);
        startupConfiguration.setCameraPosition(CameraPosition.BACK);
        // The resolution and Camera2 choice are fixed here; setCaptureDeviceResolution refuses
        // changes while the SDK exists, and enableCamera2 only affects later creations and
        // getCameraInfo.
        startupConfiguration.setCameraResolution(mInitializationResolution);
        startupConfiguration.setTextureId(mRenderTargetTextureId);
        startupConfiguration.setOrigin("UNITY");
        startupConfiguration.setCamera2Enabled(mCamera2Enabled);
        // onCreate receives this activity as the ExternalRendering, and the lines after it use
        // mRenderExtension, so onRenderExtensionCreated must have set that field by the time
        // onCreate returns.
        mEvvivoSDK.onCreate(getApplicationContext(), this, startupConfiguration);
        // The surface callbacks are driven by hand with null GL arguments; the caller's width and
        // height are the only real input.
        mRenderExtension.onSurfaceCreated(null, null);
        mRenderExtension.onSurfaceChanged(null, mSurfaceWidth, mSurfaceHeight);
        mEvvivoSDK.onResume();
        // The recorder listener is registered only when the SDK is created; the resume branch
        // above keeps the earlier registration.
        mEvvivoSDK.getTrackingMapRecorder().registerTrackingMapRecorderEventListener(this);
    }

    public void stopEvvivoNativeSDK() {
        if(mEvvivoSDK != null) {
            mEvvivoSDK.onPause();
            mRenderExtension.onPause();
            // Clearing the name makes getTrackingData report nothing tracked while the SDK is
            // paused; the matrix fields keep their last values.
            mCurrentTargetName = null;
        }
    }

    public void destroyEvvivoNativeSDK() {
        if (null != mEvvivoSDK) {
            // Trackers, resources and services are released first, while this SDK's tracker
            // manager is still reachable, and only then the SDK itself.
            destroyAll();
            mEvvivoSDK.clearCache();
            mEvvivoSDK.onDestroy();
            // Nulling the field lets the next startEvvivoNativeSDK build a fresh instance and lets
            // setCaptureDeviceResolution accept a new value again.
            mEvvivoSDK = null;
            mCurrentTargetName = null;
            // The input plugin was registered with the destroyed SDK, so registerInputPlugin has
            // to be called again after the next start.
            mInputPluginRegistered = false;
        }
    }

    /**
     * Called each frame with the current surface size; a rotation from 1080x1920 to 1920x1080, for
     * example, triggers one onSurfaceChanged and updates the stored size.
     */
    public void updateAndDraw(int surfaceWidth, int surfaceHeight) {
        if (surfaceWidth != mSurfaceWidth || surfaceHeight != mSurfaceHeight) {
            mRenderExtension.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
            mSurfaceWidth = surfaceWidth;
            mSurfaceHeight = surfaceHeight;
        }

        // Logic update and draw are separate calls each frame, matching the separated mode chosen
        // in onRenderExtensionCreated.
        mRenderExtension.onUpdate();
        mRenderExtension.onDrawFrame(null);

        // nativeUpdate runs only after registerInputPlugin has set the flag, and it stops again
        // once deregisterInputPlugin or destroyEvvivoNativeSDK clears it.
        if (mInputPluginRegistered) {
            nativeUpdate();
        }
    }

    /**
     * Works before or after start: the stored id goes into the next startup configuration, and a
     * running SDK's camera manager receives it at once.
     */
    public void setRenderTargetTextureId(int textureId) {
        mRenderTargetTextureId = textureId;
        if (null != mEvvivoSDK) {
            mEvvivoSDK.getCameraManager().setTextureId(mRenderTargetTextureId);
        }
    }

    @Override
    public void onRenderExtensionCreated(RenderExtension renderExtension) {
        mRenderExtension = renderExtension;
        mRenderExtension.useSeparatedRenderAndLogicUpdates();
    }

    /**
     * Same effect as the second argument of initActivity; redirects every later message to a
     * different Unity object.
     */
    public void registerTrackerManager(String trackerManager) {
        mTrackerManagerName = trackerManager;
    }

    /**
     * CameraManagerListener implementation
     */

    public void onCameraOpen() {
        SendMessage("OnCameraOpen");
    }

    public void onCameraReleased() {
        // Only this event depends on the input plugin flag; OnCameraOpen and OnCameraFailure are
        // forwarded unconditionally.
        if (mInputPluginRegistered) {
            SendMessage("OnCameraReleased");
        }
    }

    public void onCameraOpenFailure() {
        SendMessage("OnCameraFailure");
    }

    /**
     * Methods to create trackers and their resources
     */

    // Create and initialize import target collection
    public void instantiateTargetCollectionResource(String targetCollectionPath, long identifier) {
        // Does nothing before the SDK starts; a duplicate identifier is logged, and the first
        // resource stays in the map.
        if (mEvvivoSDK != null) {
            if (mTargetCollectionResources.containsKey(identifier)) {
                Log.e(TAG, "Trying to create TargetCollectionResource with the same id twice!");
            } else {
                TargetCollectionResource targetCollectionResource = mEvvivoSDK.getTrackerManager().createTargetCollectionResource(targetCollectionPath, new TargetCollectionResourceLoadingCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Removing the entry lets the identifier be reused, and makes tracker
                        // creation with it log an error instead of using a failed resource.
                        mTargetCollectionResources.remove(identifier);
                        SendErrorMessage("TargetCollectionResourceFailed", errorCode, errorMessage, identifier);
                    }

                    @Override
                    public void onFinish() {
                        // The success payload is just the identifier, for example "42".
                        SendMessage("TargetCollectionResourceInitialized", identifier);
                    }
                });
                mTargetCollectionResources.put(identifier, targetCollectionResource);
            }
        }
    }

    public void instantiateCloudRecognitionService(String clientToken, String targetCollectionId, long identifier) {
        if (mEvvivoSDK != null) {
            // Same duplicate rule as for target collections: the first service under an identifier
            // is kept and the second request is only logged.
            if (mCloudRecognitionServices.containsKey(identifier)) {
                Log.e(TAG, "Trying to create CloudRecognitionService with the same id twice!");
            } else {
                CloudRecognitionService cloudRecognitionService = mEvvivoSDK.getTrackerManager().createCloudRecognitionService(clientToken, targetCollectionId, new CloudRecognitionServiceInitializationCallback() {
                    @Override
                    public void onInitialized() {
                        SendMessage("CloudRecognitionServiceInitialized", identifier);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // A failed service leaves the map, so recognize, continuous recognition
                        // and tracker creation with this identifier log an error instead of using
                        // it.
                        mCloudRecognitionServices.remove(identifier);
                        SendErrorMessage("CloudRecognitionServiceFailed", errorCode, errorMessage, identifier);
                    }
                });
                mCloudRecognitionServices.put(identifier, cloudRecognitionService);
            }
        }
    }

    // Create ImageTracker
    public void instantiateImageTrackerWithTargetCollectionResource(String extendedTargets, long identifier) {
        // The request is refused when any tracker exists, so switching tracker type means
        // destroying the current one first.
        if (checkForExistingTrackers()) {
            TargetCollectionResource targetCollectionResource = mTargetCollectionResources.get(identifier);
            if (targetCollectionResource == null) {
                Log.e(TAG, "Could not create image tracker because the TargetCollectionResource does not exist!");
            } else {
                ImageTrackerConfiguration configuration = new ImageTrackerConfiguration();
                // extendedTargets is a '|'-separated list, for example "a|b" gives {"a", "b"};
                // split takes a regex, hence the escaped bar, and an empty string yields one empty
                // name.
                configuration.setExtendedTargets(extendedTargets.split("\\|"));
                mImageTracker = mEvvivoSDK.getTrackerManager().createImageTracker(targetCollectionResource, this, configuration);
            }
        }
    }

    public void instantiateImageTrackerWithCloudRecognitionService(String extendedTargets, long identifier) {
        // Same as the collection-based variant, except the image tracker is built on the cloud
        // recognition service stored under identifier.
        if (checkForExistingTrackers()) {
            CloudRecognitionService cloudRecognitionService = mCloudRecognitionServices.get(identifier);
            if (cloudRecognitionService == null) {
                Log.e(TAG, "Could not create image tracker because the CloudRecognitionService does not exist!");
            } else {
                ImageTrackerConfiguration configuration = new ImageTrackerConfiguration();
                configuration.setExtendedTargets(extendedTargets.split("\\|"));
                mImageTracker = mEvvivoSDK.getTrackerManager().createImageTracker(cloudRecognitionService, this, configuration);
            }
        }
    }

    // Create ObjectTracker
    public void instantiateObjectTrackerWithTargetCollectionResource(long identifier) {
        if(checkForExistingTrackers()) {
            TargetCollectionResource targetCollectionResource = mTargetCollectionResources.get(identifier);
            if (targetCollectionResource == null) {
                Log.e(TAG, "Could not create object tracker because the TargetCollectionResource does not exist!");
            } else {
                // The object tracker gets no configuration object, unlike the image tracker.
                mObjectTracker = mEvvivoSDK.getTrackerManager().createObjectTracker(targetCollectionResource, this, null);
            }
        }
    }

    // Create InstantTracker
    public void instantiateInstantTracker() {
        if(checkForExistingTrackers()) {
            mInstantTracker = mEvvivoSDK.getTrackerManager().createInstantTracker(this, null);
        }
    }

    /**
     * Acts only on the image tracker; object and instant trackers are unaffected.
     */
    public void stopExtendedTracking() {
        if (mImageTracker == null) {
            Log.e(TAG, "Could not stop extended tracking because no image tracker was found!");
        } else {
            mImageTracker.stopExtendedTracking();
        }

    }

    /**
     * Checked in the order image, object, instant, so only the first existing tracker found is
     * named in the log.
     */
    private boolean checkForExistingTrackers() {
        if (mImageTracker != null) {
            Log.e(TAG, "Image tracker already exists!");
            return false;
        }
        if (mObjectTracker != null) {
            Log.e(TAG, "Object tracker already exists!");
            return false;
        }
        if (mInstantTracker != null) {
            Log.e(TAG, "Instant tracker already exists!");
            return false;
        }
        return true;
    }

    public void destroyTargetCollectionResource(long identifier) {
        if (mEvvivoSDK != null) {
            TargetCollectionResource targetCollectionResource = mTargetCollectionResources.get(identifier);
            if (targetCollectionResource == null) {
                Log.e(TAG, "Could not destroy the TargetCollectionResource because it doesn't exist!");
            } else {
                // The entry leaves the map before the SDK destroy call, so the map never keeps a
                // destroyed resource.
                mTargetCollectionResources.remove(identifier);
                mEvvivoSDK.getTrackerManager().destroyTargetCollectionResource(targetCollectionResource);
            }
        }
    }

    public void destroyCloudRecognitionService(long identifier) {
        if (mEvvivoSDK != null) {
            CloudRecognitionService cloudRecognitionService = mCloudRecognitionServices.get(identifier);
            if (cloudRecognitionService == null) {
                Log.e(TAG, "Could not destroy the CloudRecognitionService because it doesn't exist!");
            } else {
                mCloudRecognitionServices.remove(identifier);
                mEvvivoSDK.getTrackerManager().destroyCloudRecognitionService(cloudRecognitionService);
            }
        }
    }

    public void destroyImageTracker() {
        if (mEvvivoSDK != null) {
            if (mImageTracker == null) {
                Log.e(TAG, "Could not destroy the image tracker because it doesn't exist!");
            } else {
                mEvvivoSDK.getTrackerManager().destroyImageTracker(mImageTracker);
                // Clearing the name stops getTrackingData from reporting a target of the tracker
                // just destroyed.
                mCurrentTargetName = null;
                mImageTracker = null;
            }
        }
    }

    public void destroyObjectTracker() {
        if (mEvvivoSDK != null) {
            if (mObjectTracker == null) {
                Log.e(TAG, "Could not destroy the object tracker because it doesn't exist!");
            } else {
                mEvvivoSDK.getTrackerManager().destroyObjectTracker(mObjectTracker);
                mCurrentTargetName = null;
                mObjectTracker = null;
            }
        }
    }

    public void destroyInstantTracker() {
        if (mEvvivoSDK != null) {
            if (mInstantTracker == null) {
                Log.e(TAG, "Could not destroy instant tracker because it doesn't exist!");
            } else {
                mEvvivoSDK.getTrackerManager().destroyInstantTracker(mInstantTracker);
                mCurrentTargetName = null;
                mInstantTracker = null;
            }
        }
    }

    /**
     * Uses mEvvivoSDK without a null check; its only caller, destroyEvvivoNativeSDK, checks first.
     */
    private void destroyAll() {

        // Trackers are destroyed before the resources and services they were built from.
        if (mImageTracker != null) {
            mEvvivoSDK.getTrackerManager().destroyImageTracker(mImageTracker);
            mImageTracker = null;
        }

        if (mObjectTracker != null) {
            mEvvivoSDK.getTrackerManager().destroyObjectTracker(mObjectTracker);
            mObjectTracker = null;
        }

        if (mInstantTracker != null) {
            mEvvivoSDK.getTrackerManager().destroyInstantTracker(mInstantTracker);
            mInstantTracker = null;
        }

        for (TargetCollectionResource targetCollectionResource : mTargetCollectionResources.values()) {
            mEvvivoSDK.getTrackerManager().destroyTargetCollectionResource(targetCollectionResource);
        }
        // The maps are cleared after the loops rather than during them, so iteration never sees a
        // modified map.
        mTargetCollectionResources.clear();

        for (CloudRecognitionService cloudRecognitionService : mCloudRecognitionServices.values()) {
            mEvvivoSDK.getTrackerManager().destroyCloudRecognitionService(cloudRecognitionService);
        }

        mCloudRecognitionServices.clear();
        mCurrentTargetName = null;
    }

    /**
     * Methods for camera configuration, all methods with the prefix "getCapture" can be called right after initialization of the SDK
     */

    public int getCaptureDevicePosition() {
        // Integer codes shared with convertCameraPosition: 0 default, 1 back, 2 front; any other
        // position also maps to 0.
        CameraPosition cameraPosition = mEvvivoSDK.getCameraManager().getCameraPosition();
        if( cameraPosition == CameraPosition.DEFAULT ) {
            return 0;
        }else if( cameraPosition == CameraPosition.BACK ) {
            return 1;
        }else if( cameraPosition == CameraPosition.FRONT ) {
            return 2;
        }
        return 0;
    }

    /**
     * Any value other than 0 or 1, for example 2, 5 or -1, becomes FRONT.
     */
    private CameraPosition convertCameraPosition(int cameraPosition) {
        CameraPosition result;
        if (cameraPosition == 0) {
            result = CameraPosition.DEFAULT;
        } else if (cameraPosition == 1) {
            result = CameraPosition.BACK;
        } else {
            result = CameraPosition.FRONT;
        }
        return result;
    }

    /**
     * Ignored before the SDK starts.
     */
    public void setCaptureDevicePosition(int newDevicePosition){
        if (null != mEvvivoSDK) {
            mEvvivoSDK.getCameraManager().setCameraPosition(convertCameraPosition(newDevicePosition));
        }
    }

    /**
     * OFF and any unlisted mode both return 0, the code setCaptureFocusMode maps back to OFF.
     */
    public int getCaptureFocusMode() {
        CameraFocusMode focusMode = mEvvivoSDK.getCameraManager().getFocusMode();
        if( focusMode == CameraFocusMode.ONCE) {
            return 1;
        }else if( focusMode == CameraFocusMode.CONTINUOUS ) {
            return 2;
        }
        return 0;
    }

    /**
     * Values outside 0 to 2 change nothing.
     */
    public void setCaptureFocusMode(int newFocusMode){
        if (newFocusMode==0)
            mEvvivoSDK.getCameraManager().setFocusMode(CameraFocusMode.OFF);
        else if (newFocusMode==1)
            mEvvivoSDK.getCameraManager().setFocusMode(CameraFocusMode.ONCE);
        else if (newFocusMode==2)
            mEvvivoSDK.getCameraManager().setFocusMode(CameraFocusMode.CONTINUOUS);
    }

    public boolean isManualFocusAvailable(){
        return mEvvivoSDK.getCameraManager().isManualFocusAvailable();
    }

    public void setManualFocusDistance(float distance) {
        mEvvivoSDK.getCameraManager().setManualFocusDistance(distance);
    }

    /**
     * Only stored here; takes effect at the next SDK creation and in getCameraInfo.
     */
    public void enableCamera2(boolean cameraTwoEnabled){
        mCamera2Enabled = cameraTwoEnabled;
    }

    public float getCaptureZoomLevel(){
        return mEvvivoSDK.getCameraManager().getCurrentZoomLevel();
    }

    public void setCaptureZoomLevel(float newZoomLevel){
        mEvvivoSDK.getCameraManager().setZoomLevel(newZoomLevel);
    }

    public float getCaptureMaxZoomLevel(){
        return mEvvivoSDK.getCameraManager().getMaxZoomLevel();
    }

    /**
     * 1 when the flash light is on and 0 otherwise, the same codes setCaptureFlashMode accepts;
     * other values there change nothing.
     */
    public int getCaptureFlashMode(){
        boolean status = mEvvivoSDK.getCameraManager().isCameraFlashLightEnabled();
        if( status ) {
            return 1;
        }
        return 0;
    }

    public void setCaptureFlashMode(int newFlashMode){
        if (newFlashMode==0)
            mEvvivoSDK.getCameraManager().disableCameraFlashLight();
        else if (newFlashMode==1)
            mEvvivoSDK.getCameraManager().enableCameraFlashLight();
    }

    /**
     * Codes 0 to 3 map to AUTO, SD, HD and Full HD; an unknown code such as 7 is logged and keeps
     * the initial SD_640x480.
     */
    private CameraResolution convertResolution(int resolution) {
        CameraResolution result = SD_640x480;
        switch (resolution) {
            case 0:
                result = AUTO;
                break;
            case 1:
                result = SD_640x480;
                break;
            case 2:
                result = HD_1280x720;
                break;
            case 3:
                result = FULL_HD_1920x1080;
                break;
            default:
                Log.e(TAG, "Unrecognized resolution mode selected: " + resolution);
        }

        return result;
    }

    public void setCaptureDeviceResolution(int resolution){
        // the resolution has to be set before the onCreate method of the sdk was called
        if (null == mEvvivoSDK) {
            // Once destroyEvvivoNativeSDK has cleared the SDK, the resolution can be set again
            // for the next start.
            mInitializationResolution = convertResolution(resolution);
        } else {
            Log.e(TAG, "Cannot set camera resolution after the SDK started!");
        }
    }


    public String getCameraInfo(int cameraPosition, int resolution) {
        // Uses the static ctx from onCreate rather than the SDK, so this works before
        // startEvvivoNativeSDK. The result is "width||height", for example "1280||720".
        CameraSize cameraSize = EvvivoSDK.resolveCameraResolution(ctx, convertResolution(resolution), convertCameraPosition(cameraPosition), mCamera2Enabled);
        return cameraSize.getWidth() + "||" + cameraSize.getHeight();
    }

    /**
     * Methods to handle Tracking Map Recording
     */

    public void startTrackingMapRecording() {
        // Skipped while a recording is already running, so StartRecordingSuccessful is sent once
        // per actual start.
        if (!mEvvivoSDK.getTrackingMapRecorder().isRecording()) {
            mEvvivoSDK.getTrackingMapRecorder().startRecording();
            SendMessage("StartRecordingSuccessful");
        }
    }

    public void stopTrackingMapRecording(String targetFileName) {
        // Nothing is sent to Unity from here; the outcome reaches Unity through
        // onFinishedSavingTrackingMap or onErrorSavingTrackingMap.
        if(mEvvivoSDK.getTrackingMapRecorder().isRecording()) {
            mEvvivoSDK.getTrackingMapRecorder().stopRecording(targetFileName);
        }
    }

    @Override
    public void onTrackingMapRecordingUpdate(RecognizedTarget recognizedTarget) {}

    @Override
    public void onTrackingMapRecordingStateChanged(boolean recording) {}

    @Override
    public void onFinishedSavingTrackingMap(File trackingMap) {
        // Unity receives the absolute path of the saved tracking map file.
        SendMessage("StopRecordingSuccessful", trackingMap.getAbsolutePath());
    }

    @Override
    public void onErrorSavingTrackingMap(String errorMessage) {
        SendMessage("StopRecordingFailed", errorMessage);
    }

    @Override
    public void onTrackingMapRecordingQualityChanged(int oldQuality, int newQuality) {
        // Only the new quality is forwarded; the old value is dropped.
        SendMessage("RecordingQualityChanged", newQuality);
    }

    @Override
    public void onTrackingMapRecordingCanceled() {}

    /**
     * Methods to access data to be sent to the Unity application
     */

    public String getTrackingData() {
        // Returns null when nothing is tracked, an empty string for instant tracking, or the
        // recognized image or object name.
        return mCurrentTargetName;
    }

    public float[] getProjectionMatrix() {
        // Returns the array held in the field itself, not a copy.
        return mCurrentProjectionMatrix;
    }

    public float[] getTrackingMatrix() {
        return mCurrentViewMatrix;
    }

    public void recognize(final long identifier){
        // A single request; its result comes back through the listener with identifier attached,
        // so Unity can match it to the service.
        CloudRecognitionService cloudRecognitionService = mCloudRecognitionServices.get(identifier);
        if (cloudRecognitionService == null) {
            Log.e(TAG, "Could not recognize because the CloudRecognitionService doesn't exist!");
        } else {
            cloudRecognitionService.recognize(new CloudRecognitionServiceListener() {
                @Override
                public void onResponse(CloudRecognitionServiceResponse response) {
                    SendMessage("CloudRecognitionServiceResponseSuccessful", processCloudRecognitionServiceResponse(response, identifier));
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    SendErrorMessage("CloudRecognitionServiceResponseFailed", errorCode, errorMessage, identifier);
                }
            });
        }
    }

    public void startContinuousRecognition(double interval, final long identifier) {
        CloudRecognitionService cloudRecognitionService = mCloudRecognitionServices.get(identifier);
        if (cloudRecognitionService == null) {
            Log.e(TAG, "Could not start continuous recognition because the CloudRecognitionService doesn't exist");
        } else {
            // interval is scaled by 1000 before it reaches the service, for example 1.5 becomes
            // 1500.0.
            cloudRecognitionService.startContinuousRecognition(interval * 1000.0, new ContinuousCloudRecognitionServiceInterruptionListener() {
                @Override
                public void onInterruption(int suggestedInterval) {
                   // Payload is suggestedInterval|identifier; Double.toString adds a decimal part
                   // to the int, so 2000 and identifier 7 give "2000.0|7".
                   SendMessage("CloudRecognitionServiceResponseInterruption",Double.toString(suggestedInterval) + "|" + identifier);
                }
            }, new CloudRecognitionServiceListener() {
                @Override
                public void onResponse(CloudRecognitionServiceResponse response) {
                    SendMessage("CloudRecognitionServiceResponseSuccessful", processCloudRecognitionServiceResponse(response, identifier));
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    SendErrorMessage("CloudRecognitionServiceResponseFailed", errorCode, errorMessage, identifier);
                }
            });
        }
    }

    public void stopContinuousRecognition(long identifier) {
        // Logs an error when no service is stored under identifier.
        CloudRecognitionService cloudRecognitionService = mCloudRecognitionServices.get(identifier);
        if (cloudRecognitionService == null) {
            Log.e(TAG, "Could not stop continuous recognition because the CloudRecognitionService doesn't exist!");
        } else {
            cloudRecognitionService.stopContinuousRecognition();
        }
    }

    /**
     * Codes 0 Europe, 1 Americas, 2 China; any other code falls back to Europe.
     */
    public void setCloudRecognitionServerRegion(int serverRegion) {
        TrackerManager.ServerRegion actualRegion;
        switch (serverRegion) {
            case 0:
                actualRegion = TrackerManager.ServerRegion.EUROPE;
                break;
            case 1:
                actualRegion = TrackerManager.ServerRegion.AMERICAS;
                break;
            case 2:
                actualRegion = TrackerManager.ServerRegion.CHINA;
                break;
            default:
                actualRegion = TrackerManager.ServerRegion.EUROPE;
                break;
        }
        mEvvivoSDK.getTrackerManager().setCloudRecognitionServerRegion(actualRegion);
    }

    /**
     * Builds identifier|||recognized, then, only when recognized, two sections, each opened by '|'
     * and holding ||key|value per entry. Identifier 7 with target info name=cover and no metadata
     * gives "7|||true|||name|cover|"; an unrecognized response gives "7|||false".
     */
    private String processCloudRecognitionServiceResponse(CloudRecognitionServiceResponse response, long identifier) {
        StringBuilder resultBuilder = new StringBuilder();

        resultBuilder.append(identifier);
        resultBuilder.append("|||");
        resultBuilder.append(response.isRecognized() ? "true" : "false");

        if (response.isRecognized()) {
            resultBuilder.append("|");
            for (Map.Entry<String,String> informationEntry : response.getTargetInformations().entrySet()) {
                resultBuilder.append("||");
                resultBuilder.append(informationEntry.getKey());
                resultBuilder.append("|");
                resultBuilder.append(informationEntry.getValue());
            }
            resultBuilder.append("|");
            for (Map.Entry<String,String> metadataEntry : response.getMetadata().entrySet()) {
                resultBuilder.append("||");
                resultBuilder.append(metadataEntry.getKey());
                resultBuilder.append("|");
                resultBuilder.append(metadataEntry.getValue());
            }
        }

        return resultBuilder.toString();
    }

    /**
     * Tracker callback implementations
     */

    @Override
    public void onTargetsLoaded(ImageTracker imageTracker) {
        // Loading results are sent as messages, while recognition and pose updates only change the
        // polled fields.
        SendMessage("ImageTrackerFinishedLoading");
    }

    @Override
    public void onErrorLoadingTargets(ImageTracker imageTracker, int trackerErrorCode, String errorMessage) {
        // Payload is code|message, with no identifier, since only one tracker can exist.
        SendErrorMessage("ErrorLoadingImageTracker", trackerErrorCode, errorMessage);
    }

    @Override
    public void onImageRecognized(ImageTracker imageTracker, String targetName) {
        // Only the name is stored here; the matrices come from onImageTracked.
        mCurrentTargetName = targetName;
    }

    @Override
    public void onImageTracked(ImageTracker imageTracker, ImageTarget target) {
        mCurrentProjectionMatrix = target.getProjectionMatrix();
        mCurrentViewMatrix = target.getViewMatrix();
    }

    @Override
    public void onImageLost(ImageTracker imageTracker, String targetName) {
        mCurrentTargetName = null;
        // New zero arrays replace the old ones, so a caller still holding the previous array keeps
        // its last values.
        mCurrentProjectionMatrix = new float[16];
        mCurrentViewMatrix = new float[16];
    }

    @Override
    public void onExtendedTrackingQualityChanged(ImageTracker imageTracker, String targetName, int oldTrackingQuality, int newTrackingQuality) {
        // Payload is targetName|newQuality, for example "cover|2".
        SendMessage("UpdateExtendedTrackingQualityForTarget", targetName + "|" + newTrackingQuality);
    }

    @Override
    public void onTargetsLoaded(ObjectTracker objectTracker) {
        SendMessage("ObjectTrackerFinishedLoading");
    }

    @Override
    public void onErrorLoadingTargets(ObjectTracker objectTracker, int trackerErrorCode, String errorMessage) {
        SendErrorMessage("ErrorLoadingObjectTracker",trackerErrorCode, errorMessage);
    }

    @Override
    public void onObjectRecognized(ObjectTracker objectTracker, String targetName) {
        // Object tracking uses the same fields and message pattern as image tracking above.
        mCurrentTargetName = targetName;
    }

    @Override
    public void onObjectTracked(ObjectTracker objectTracker, ObjectTarget target) {
        mCurrentProjectionMatrix = target.getProjectionMatrix();
        mCurrentViewMatrix = target.getViewMatrix();
    }

    @Override
    public void onObjectLost(ObjectTracker objectTracker, String targetName) {
        mCurrentTargetName = null;
        mCurrentProjectionMatrix = new float[16];
        mCurrentViewMatrix = new float[16];
    }

    public void setState(int state) {
        if (mInstantTracker != null) {
            // state indexes InstantTrackingState.values(), so the enum's declaration order defines
            // the codes; an index out of range throws ArrayIndexOutOfBoundsException.
            mInstantTracker.setState(InstantTrackingState.values()[state]);
        }
    }
    public void setDeviceHeightAboveGround(float height) {
        if (mInstantTracker != null) {
            mInstantTracker.setDeviceHeightAboveGround(height);
        }
    }

    @Override
    public void onStateChanged(InstantTracker instantTracker, InstantTrackingState state) {
        // Forwards the state's getValue code as the payload.
        SendMessage("InstantTrackerChangedState", state.getValue());
    }

    @Override
    public void onInitializationPoseChanged(InstantTracker instantTracker, InitializationPose initializationPose) {
        // The empty name marks that there is a pose to show with no target name, so
        // getTrackingData no longer returns null.
        mCurrentTargetName = "";
        mCurrentProjectionMatrix = initializationPose.getProjectionMatrix();
        mCurrentViewMatrix = initializationPose.getViewMatrix();
    }

    @Override
    public void onTrackingStarted(InstantTracker instantTracker) {
        mCurrentTargetName = "";
    }

    @Override
    public void onTracked(InstantTracker instantTracker, InstantTarget instantTarget) {
        mCurrentTargetName = "";
        mCurrentProjectionMatrix = instantTarget.getProjectionMatrix();
        mCurrentViewMatrix = instantTarget.getViewMatrix();
    }

    @Override
    public void onTrackingStopped(InstantTracker instantTracker) {
        // Back to null, so getTrackingData reports nothing tracked; the matrix fields keep their
        // last values.
        mCurrentTargetName = null;
    }


    /**
     * Plugin methods
     */
    public void registerPlugin(String managerName) {
        // Creates the lock before the native side is initialized, since getCameraFrame and
        // cameraFrameAvailable lock it on every call.
        mFrameLock = new ReentrantLock();
        mEvvivoSDK.getPluginManager().registerNativePlugins("UnityPlugin", "UnityPlugin", new PluginErrorCallback() {
            @Override
            public void onRegisterError(int errorCode, String errorMessage) {
                SendErrorMessage("ErrorRegisteringPlugin", errorCode, errorMessage);
            }
        });
        initNative();
    }

    public void deregisterPlugin() {}

    /**
     * Consumer side: on a new frame, copies it into the buffer on this side, fills the native
     * struct at cameraFrame and returns true; otherwise returns false, so each published frame is
     * taken at most once.
     */
    public boolean getCameraFrame(long cameraFrame) {
        mFrameLock.lock();
        if (mNewCameraFrameAvailable) {
            // copyMemory receives the previous buffer and size along with the pending source, and
            // its returned handle is kept for the next copy.
            mCurrentFrameData = copyMemory(mCurrentFrameData, mCurrentFrameSize, mNextFrameData, mNextFrameSize);
            mCurrentFrameSize = mNextFrameSize;
            fillFrameStruct(cameraFrame, mCurrentFrameData, mCurrentFrameSize, mNextFrameWidth, mNextFrameHeight, mNextFrameColorSpace, mNextFrameHasStrides);
            mNewCameraFrameAvailable = false;
            mFrameLock.unlock();
            return true;
        }
        mFrameLock.unlock();
        return false;
    }

    /**
     * Producer side: only records the pointer and metadata, copying no bytes, so a newer frame
     * replaces one that getCameraFrame has not yet taken.
     */
    public void cameraFrameAvailable(long frameData, int frameSize, int width, int height, int colorSpace, boolean hasStrides) {
        mFrameLock.lock();
        mNextFrameWidth = width;
        mNextFrameHeight = height;
        mNextFrameSize = frameSize;
        mNextFrameData = frameData;
        mNextFrameColorSpace = colorSpace;
        mNextFrameHasStrides = hasStrides;
        mNewCameraFrameAvailable = true;
        mFrameLock.unlock();
    }

    public void registerInputPlugin() {
        // The flag is set before registration and the native init, so a second call only logs
        // instead of registering twice.
        if (!mInputPluginRegistered) {
            mInputPluginRegistered = true;
            mEvvivoSDK.getPluginManager().registerNativePlugins("UnityPlugin", "UnityInputPlugin", new PluginErrorCallback() {
                @Override
                public void onRegisterError(int errorCode, String errorMessage) {
                    SendErrorMessage("ErrorRegisteringInputPlugin", errorCode, errorMessage);
                }
            });
            initInputPluginNative();
            // The texture id is handed to the native side at registration time; later
            // setRenderTargetTextureId calls reach only the camera manager.
            nativeSetRenderTargetTextureId(mRenderTargetTextureId);
        } else {
            Log.e(TAG, "Input plugin already registered");
        }
    }

    public void deregisterInputPlugin() {
        // Only the flag is cleared, which stops the nativeUpdate calls and the OnCameraReleased
        // messages.
        if (mInputPluginRegistered) {
            mInputPluginRegistered = false;
        } else {
            Log.e(TAG, "No input plugin registered");
        }
    }

    /**
     * This method and the setters below pass their arguments unchanged to the input plugin's
     * native side.
     */
    public void newCameraFrame(int frameIndex, int frameSize, long frameData) {
        nativeNewCameraFrame(frameIndex, frameSize, frameData);
    }

    public void enableMirroring(boolean enabled) {
        nativeEnableMirroring(enabled);
    }

    public void setInvertedFrame(boolean invertFrame) {
        nativeSetInvertedFrame(invertFrame);
    }

    public void setMirroredFrame(boolean mirrorFrame) {
        nativeSetMirroredFrame(mirrorFrame);
    }

    public void setFrameColorSpace(int colorSpace) {
        nativeSetFrameColorSpace(colorSpace);
    }

    public void setFrameSize(int width, int height) {
        nativeSetFrameSize(width, height);
    }

    public void setHorizontalAngle(float horizontalAngle) {
        nativeSetHorizontalAngle(horizontalAngle);
    }

    public void setInputFrameRendering(boolean gpuInputFrames) {
        nativeSetInputFrameRendering(gpuInputFrames);
    }

    public long getPresentableInputFrameIndex() {
        // Returns the native result unchanged.
        return nativeGetPresentableInputFrameIndex();
    }


    /**
     * Four fields joined by '||': build configuration, build date, build number, then SDK version.
     */
    public String getSDKBuildInformation() {
        StringBuilder builder = new StringBuilder();
        SDKBuildInformation buildInformation = EvvivoSDK.getSDKBuildInformation();
        builder.append(buildInformation.getBuildConfiguration());
        builder.append("||");
        builder.append(buildInformation.getBuildDate());
        builder.append("||");
        builder.append(buildInformation.getBuildNumber());
        builder.append("||");
        builder.append(EvvivoSDK.getSDKVersion());
        return builder.toString();
    }


    /**
     * Convenience methods to improve readability
     */

    private void SendMessage(String methodName) {
        // Events without data send an empty string as the payload.
        SendMessage(methodName, "");
    }
    private void SendMessage(String methodName, int message){
        SendMessage(methodName, Integer.toString(message));
    }
    private void SendMessage(String methodName, long message){
        SendMessage(methodName, Long.toString(message));
    }
    /**
     * Error payload is code|message, and the overload below appends |identifier, for example
     * "3|Timeout|7".
     */
    private void SendErrorMessage(String methodName, int errorCode, String errorMessage){
        SendMessage(methodName, Integer.toString(errorCode) + "|" + errorMessage);
    }
    private void SendErrorMessage(String methodName, int errorCode, String errorMessage, long identifier) {
        SendMessage(methodName, Integer.toString(errorCode) + "|" + errorMessage + "|" + identifier);
    }
    private void SendMessage(String methodName, String message){
        // Every message passes through here to the object named in mTrackerManagerName.
        UnityPlayer.UnitySendMessage(mTrackerManagerName, methodName, message);
    }

    /**
     * Native methods
     */

    //plugin methods

    private native void initNative();

    /**
     * Returns the buffer handle that getCameraFrame stores as mCurrentFrameData.
     */
    private native long copyMemory(long currentFrameData, int currentFrameSize, long nextFrameData, int nextFrameSize);

    /**
     * Writes the frame handle, size, dimensions, color space and stride flag into the struct at
     * frameStruct.
     */
    private native void fillFrameStruct(long frameStruct, long frameData, int frameSize, int width, int height, int colorSpace, boolean hasStrides);

    //input plugin methods

    private native void initInputPluginNative();

    private native void nativeSetRenderTargetTextureId(int renderTargetTextureId);

    private native void nativeUpdate();

    private native void nativeNewCameraFrame(int frameIndex, int frameSize, long frameData);

    private native void nativeEnableMirroring(boolean enabled);

    private native void nativeSetInvertedFrame(boolean invertFrame);

    private native void nativeSetMirroredFrame(boolean mirrorFrame);

    private native void nativeSetFrameColorSpace(int colorSpace);

    private native void nativeSetFrameSize(int width, int height);

    private native void nativeSetHorizontalAngle(float horizontalAngle);

    private native void nativeSetInputFrameRendering(boolean gpuInputFrames);

    private native long nativeGetPresentableInputFrameIndex();

}
