package com.evvivo.unity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.evvivo.NativeStartupConfiguration;
import com.evvivo.EvvivoSDK;
import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.plugins.PluginManager;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.common.tracking.Point2D;
import com.evvivo.common.tracking.Point3D;
import com.evvivo.common.tracking.Scale2D;
import com.evvivo.common.tracking.Scale3D;
import com.evvivo.common.util.SDKBuildInformation;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceConfiguration;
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
import com.evvivo.tracker.InstantTrackerConfiguration;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackerScenePickingCallback;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bridge between Unity and the SDK. Unity calls the public methods. SDK callbacks either update
 * the shared TargetArray or are forwarded through UnitySendMessage as pipe-separated strings. Only
 * one tracker of any kind exists at a time, and resources and services are keyed by request
 * identifiers the caller chooses.
 */
public class EvvivoActivity extends UnityPlayerActivity implements ExternalRendering, ImageTrackerListener, ObjectTrackerListener, InstantTrackerListener, CameraManagerListener {

	/**
	 * Log tag for log output
	 */
	private static final String TAG = "EvvivoUnityPlugin";

	/**
	 * The holder of all native SDK calls
	 */
	private EvvivoSDK mEvvivoSDK = null;

	/**
	 * Activity context
	 */
	public static Context ctx = null;

	/**
	 * Needed for rendering
	 */
	private RenderExtension mRenderExtension = null;

	/**
	 * Used for screen rotation related calculations
	 */
	private int mSurfaceWidth = 0, mSurfaceHeight = 0;

	/**
	 * The list of recognized image targets, used for distance computations
	 */
	private ArrayList<ImageTarget> mImageTargets = new ArrayList<>();

	/**
	 * The list of all current tracked targets
	 */
	private TargetArray mCurrentTargets = new TargetArray();

	/**
	 * The Evvivo license key
	 */
	private String mLicenseKey;

	/**
	 * The game object name which the samples activity is attached to
	 */
	private String mTrackerManagerName = "";

	/**
	 * The image tracker for the extended image tracking
	 */
	private ImageTracker mImageTracker;

	/**
	 * The object tracker
	 */
	private ObjectTracker mObjectTracker;

	/**
	 * The instant tracker
	 */
	private InstantTracker mInstantTracker;

	/**
	 * The list of all currently loaded target collection resources
	 */
	private Map<Long, TargetCollectionResource> mTargetCollectionResources = new HashMap<>();

	/**
	 * The list of all created cloud recognition services
	 */
	private Map<Long, CloudRecognitionService> mCloudRecognitionServices = new HashMap<>();

	/**
	 * The resolution used for SDK initialization
	 */
	private CameraSettings.CameraResolution mInitializationResolution = CameraSettings.CameraResolution.AUTO;

	/**
	 * The pending camera frame handed over by the camera
	 */
	private int mNextFrameWidth, mNextFrameHeight, mNextFrameSize;
	private long mNextFrameData;
	private int mNextFrameColorSpace;
	private boolean mNextFrameHasStrides, mNewCameraFrameAvailable;

	private int mCurrentFrameSize;
	/**
	 * Buffer pointer returned by copyMemory, fed back into copyMemory on every new frame.
	 */
	private long mCurrentFrameData;

	/**
	 * Created in registerPlugin; guards all mNextFrame fields and mNewCameraFrameAvailable between
	 * the camera callback and getCameraFrame.
	 */
	private Lock mFrameLock;

	/**
	 * Render target texture Id for the camera image
	 */
	private int mRenderTargetTextureId;

	private boolean mInputPluginRegistered;

	private boolean mCamera2Enabled = false;

	////////////////////////////////////////////////////////////////////////////
	//										Lifecycle											 //
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new activity starts without the input plugin; registerInputPlugin sets this flag.
		mInputPluginRegistered = false;

		// Static so getCameraInfo can reach the context; replaced on every onCreate.
		ctx = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mRenderExtension is used whenever mEvvivoSDK is set, since startEvvivoNativeSDK sets
		// up both.
		if (mEvvivoSDK != null) {
			mEvvivoSDK.onResume();
			mRenderExtension.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mEvvivoSDK != null) {
			mEvvivoSDK.onPause();
			mRenderExtension.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mEvvivoSDK != null) {
			mEvvivoSDK.onDestroy();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//										Hooks for Unity							 //
	////////////////////////////////////////////////////////////////////////////
	/**
     * Called from Unity: set license key and tracker's manager name
     * @param licenseKey the license key
     * @param trackerManagerName the tracker's manager name
     */
	public void initActivity(String licenseKey, String trackerManagerName) {
		mLicenseKey = licenseKey;
		mTrackerManagerName = trackerManagerName;
	}

	/**
	 * Called from Unity: creates and starts the SDK
	 *
	 * @param cameraWidth the initial width of the drawing surface
	 * @param cameraHeight the initial height of the drawing surface
	 */
	public void startEvvivoNativeSDK(int cameraWidth, int cameraHeight) {
		// Stored so that updateAndDraw only calls onSurfaceChanged again when the size differs.
		mSurfaceWidth = cameraWidth;
		mSurfaceHeight = cameraHeight;
		// A start after stopEvvivoNativeSDK resumes the paused SDK, whose trackers remain; only a
		// start after destroyEvvivoNativeSDK creates a new instance.
		if (mEvvivoSDK != null) {
			mRenderExtension.onSurfaceChanged(null, mSurfaceWidth, mSurfaceHeight);
			mEvvivoSDK.onResume();
			mRenderExtension.onResume();
			return;
		}
		// Call initActivity before this, because the license key is read below.
		// setCaptureDeviceResolution, enableCamera2 and setRenderTargetTextureId must also come
		// first if they should apply at startup.
		mEvvivoSDK = new EvvivoSDK(this);
		mEvvivoSDK.getCameraManager().setListener(this);

		NativeStartupConfiguration con = new NativeStartupConfiguration();
		con.setLicenseKey(mLicenseKey);
		con.setCameraPosition(CameraSettings.CameraPosition.BACK);
		con.setCameraResolution(mInitializationResolution);
		con.setTextureId(mRenderTargetTextureId);
		con.setOrigin("UNITY");
		con.setCamera2Enabled(mCamera2Enabled);

		mEvvivoSDK.onCreate(getApplicationContext(), this, con);
		// Relies on onRenderExtensionCreated having set mRenderExtension during onCreate. The
		// surface is reported as created and then sized before the SDK resumes.
		mRenderExtension.onSurfaceCreated(null, null);
		mRenderExtension.onSurfaceChanged(null, mSurfaceWidth, mSurfaceHeight);
		mEvvivoSDK.onResume();
	}

	/**
	 * Called from Unity: Stops/pauses the SDK
	 */
	public void stopEvvivoNativeSDK() {
		if (mEvvivoSDK != null) {
			mEvvivoSDK.onPause();
			mRenderExtension.onPause();
			// Only pauses; the SDK instance and its trackers remain. Targets are cleared so no
			// poses are reported while paused.
			mCurrentTargets.clear();
		}
	}

	/**
	 * Called from Unity: destroys the SDK, making it a tabula rasa - a new sdk instance will have to be created before starting it again
	 */
	public void destroyEvvivoNativeSDK() {
		if (mEvvivoSDK != null) {
			// Trackers, resources and services are destroyed through the tracker manager before
			// the SDK itself, because they need it.
			destroyAll();
			mEvvivoSDK.clearCache();
			mEvvivoSDK.onDestroy();
			// Nulling makes the guarded calls no-ops and lets setCaptureDeviceResolution apply
			// again.
			mEvvivoSDK = null;
			mCurrentTargets.clear();

			// The next SDK instance needs registerInputPlugin again.
			mInputPluginRegistered = false;
		}
	}

	/**
	 * Called from Unity: call the update and draw functions of the SDK
	 *
	 * @param screenWidth Current screen's width
	 * @param screenHeight Current screen's height
	 */
	public void updateAndDraw(int screenWidth, int screenHeight) {
		// if the current drawing surface size has changed, update it accordingly
		if (screenWidth != mSurfaceWidth || screenHeight != mSurfaceHeight) {
			// Resized only on an actual size change, not every frame.
			mRenderExtension.onSurfaceChanged(null, screenWidth, screenHeight);
			mSurfaceWidth = screenWidth;
			mSurfaceHeight = screenHeight;
		}

		// call update and draw frame
		mRenderExtension.onUpdate();
		mRenderExtension.onDrawFrame(null);

		// Only with the input plugin registered; deregisterInputPlugin stops these calls by
		// clearing the flag.
		if (mInputPluginRegistered) {
			nativeUpdate();
		}
	}

	/**
	 * Called from Unity: Set the render target texture ID for the camera video frame
	 * @param textureID the render target's Texture ID
	 */
	public void setRenderTargetTextureId(int textureID) {
		mRenderTargetTextureId = textureID;

        // Before startup the id is only stored and later used by startEvvivoNativeSDK.
        if (mEvvivoSDK != null) {
            mEvvivoSDK.getCameraManager().setTextureId(textureID);
        }
	}

	/**
     * Called from Unity: remember the name of the component which will receive our messages
     * @param trackerManagerName the name of our unity component
     */
	public void registerTrackerManager(String trackerManagerName) {
        mTrackerManagerName = trackerManagerName;
	}

	/** Called by the SDK when the render extension has been created */
	public void onRenderExtensionCreated(RenderExtension renderExtension) {
		mRenderExtension = renderExtension;
		// With separated updates, updateAndDraw calls onUpdate and then onDrawFrame itself on
		// every frame.
		mRenderExtension.useSeparatedRenderAndLogicUpdates();
	}

	/** Camera callback: the camera was opened */
	public void onCameraOpen() {
		SendMessage("OnCameraOpen");
	}

	/** Camera callback: the camera was released */
	public void onCameraReleased() {
		// Sent only while the input plugin is registered.
		if (mInputPluginRegistered) {
			SendMessage("OnCameraReleased");
		}
	}

	/** Camera callback: the camera could not be opened */
	public void onCameraOpenFailure() {
		SendMessage("OnCameraFailure");
	}

	/**
	 * Create a target collection resource request
	 *
	 * @param nativeTargetCollectionPath The native path of the ctc file
	 * @param requestIdentifier the request identifier
	 */
	public void instantiateTargetCollectionResource(final String nativeTargetCollectionPath, final long requestIdentifier) {
		if(mEvvivoSDK==null) {
			return;
		}

		// Identifiers must be unique among live resources; a repeat is logged and ignored.
		if (mTargetCollectionResources.containsKey(requestIdentifier)) {
            Log.e(TAG, "Trying to create TargetCollectionResource with the same id twice!");
			return;
		}

		TargetCollectionResource targetCollectionResource = mEvvivoSDK.getTrackerManager().createTargetCollectionResource(nativeTargetCollectionPath, new TargetCollectionResourceLoadingCallback() {
			@Override
			public void onError(int errorCode, String message) {
				// On failure the entry is removed, so the same request identifier can be used
				// again.
				mTargetCollectionResources.remove(requestIdentifier);
				SendErrorMessage("TargetCollectionResourceFailed", errorCode, message, requestIdentifier);
			}

			@Override
			public void onFinish() {
				SendMessage("TargetCollectionResourceInitialized", requestIdentifier);
			}
		});

		// Stored under the caller's identifier; the image and object tracker methods look it up by
		// this key.
		mTargetCollectionResources.put(requestIdentifier, targetCollectionResource);
	}

	/**
	 * Creates a cloud recognition service instance
	 *
	 * @param token the cloud recognition service token
	 * @param targetCollectionIdentifier the target collection identifier
	 * @param targetCollectionServer 0 for europe, 1 for americas, any other value for the custom server URL
	 * @param customServerURL the custom server URL, used if targetCollectionServer is neither 0 nor 1
	 * @param requestIdentifier the request identifier
	 */
	public void instantiateCloudRecognitionService(String token, String targetCollectionIdentifier, int targetCollectionServer, String customServerURL, final long requestIdentifier) {
		if(mEvvivoSDK==null) {
			return;
		}

		if (mCloudRecognitionServices.containsKey(requestIdentifier)) {
            Log.e(TAG, "Trying to create CloudRecognitionService with the same id twice!");
			return;
		}

		CloudRecognitionServiceConfiguration cloudRecognitionServiceConfiguration = new CloudRecognitionServiceConfiguration();
		// 0 and 1 select the named regions; any other value uses customServerURL.
		if (targetCollectionServer == 0) {
			cloudRecognitionServiceConfiguration.setCloudRecognitionServerURL("europe");
		} else if (targetCollectionServer == 1) {
			cloudRecognitionServiceConfiguration.setCloudRecognitionServerURL("americas");
		} else {
			cloudRecognitionServiceConfiguration.setCloudRecognitionServerURL(customServerURL);
		}

		CloudRecognitionService cloudRecognitionService = mEvvivoSDK.getTrackerManager().createCloudRecognitionService(token, targetCollectionIdentifier, new CloudRecognitionServiceInitializationCallback() {
			@Override
			public void onInitialized() {
				SendMessage("CloudRecognitionServiceInitialized", requestIdentifier);
			}

			@Override
			public void onError(int errorCode, String message) {
				// Removed on failure, so later lookups with this identifier find no service.
				mCloudRecognitionServices.remove(requestIdentifier);
				SendErrorMessage("CloudRecognitionServiceFailed", errorCode, message, requestIdentifier);
			}
		}, cloudRecognitionServiceConfiguration);

		mCloudRecognitionServices.put(requestIdentifier, cloudRecognitionService);
	}

	private HashMap<String, Integer> convertPhysicalTargetImageHeights(String heightsString) {
		HashMap<String, Integer> convertedHeights = new HashMap<>();

		// Input alternates name and height separated by "||"; e.g. "cover||20||poster||100" yields
		// {cover=20, poster=100}. The token count must be even and every second token an integer.
		// An odd count throws ArrayIndexOutOfBoundsException, a non-number throws
		// NumberFormatException, and a repeated name keeps its last height.
		String[] splitHeightsArray = heightsString.split("\\|\\|");
		int i = 0;
		while (i < splitHeightsArray.length) {
			String key = splitHeightsArray[i];
			int value = Integer.parseInt(splitHeightsArray[i + 1]);
			convertedHeights.put(key, value);
			i = i + 2;
		}

		return convertedHeights;
	}

	/**
	 * Create an extended tracking image tracker
	 *
	 * @param extendedTargets List of targets to be tracked with extended tracking, separated by a |
	 * @param physicalTargetImageHeight List of target names and physical target image heights, separated by a ||
	 * @param maximumNumberOfConcurrentTrackableTargets The maximum number of concurrently recognized targets
	 * @param rangeExtension The range extensions applied by the image recognition engine
	 * @param requestIdentifier The request identifier
	 */
	public void instantiateImageTrackerWithTargetCollectionResource(String extendedTargets, String physicalTargetImageHeight, int maximumNumberOfConcurrentTrackableTargets, int rangeExtension, long requestIdentifier) {
		// mEvvivoSDK is not checked on this path. Resources are only added while the SDK exists,
		// and destroyAll clears them before the SDK is dropped, so a found resource implies a live
		// SDK.
		if(!checkForExistingTrackers()) {
			return;
		}

		TargetCollectionResource targetCollectionResource = mTargetCollectionResources.get(requestIdentifier);
		if(targetCollectionResource == null) {
            Log.e(TAG, "Could not create image tracker because the TargetCollectionResource does not exist!");
			return;
		}

		ImageTrackerConfiguration config = new ImageTrackerConfiguration();
		// "a|b" becomes {"a", "b"}; an empty string yields one empty name and a null string
		// throws.
		config.setExtendedTargets(extendedTargets.split("\\|"));
		config.setMaximumNumberOfConcurrentlyTrackableTargets(maximumNumberOfConcurrentTrackableTargets);
		config.setImageRecognitionRangeExtension(convertRangeExtension(rangeExtension));
		// Heights are only converted for a non-empty string; an empty string would split into a
		// single token and fail on the missing height.
		if (physicalTargetImageHeight != null && physicalTargetImageHeight.length() > 0) {
			config.setPhysicalTargetImageHeights(convertPhysicalTargetImageHeights(physicalTargetImageHeight));
		}
		mImageTracker = mEvvivoSDK.getTrackerManager().createImageTracker(targetCollectionResource, this, config);
	}

	/**
	 * Create an extended tracking image tracker
	 *
	 * @param extendedTargets List of targets to be tracked with extended tracking, separated by a |
	 * @param physicalTargetImageHeight List of target names and physical target image heights, separated by a ||
	 * @param rangeExtension The range extensions applied by the image recognition engine
	 * @param requestIdentifier The request identifier
	 */
	public void instantiateImageTrackerWithCloudRecognitionService(String extendedTargets, String physicalTargetImageHeight, int rangeExtension, long requestIdentifier) {
		if (!checkForExistingTrackers()) {
			return;
		}

		CloudRecognitionService cloudRecognitionService = mCloudRecognitionServices.get(requestIdentifier);
		if (cloudRecognitionService == null) {
            Log.e(TAG, "Could not create image tracker because the CloudRecognitionService does not exist!");
			return;
		}

		ImageTrackerConfiguration config = new ImageTrackerConfiguration();
		config.setExtendedTargets(extendedTargets.split("\\|"));
		config.setImageRecognitionRangeExtension(convertRangeExtension(rangeExtension));
		if (physicalTargetImageHeight != null && physicalTargetImageHeight.length() > 0) {
			config.setPhysicalTargetImageHeights(convertPhysicalTargetImageHeights(physicalTargetImageHeight));
		}
		mImageTracker = mEvvivoSDK.getTrackerManager().createImageTracker(cloudRecognitionService, this, config);
	}

	private ImageTrackerConfiguration.ImageRecognitionRangeExtension convertRangeExtension(int rangeExtension) {
		// 0 is ON, 1 is OFF, and 2 or any unknown value is AUTO.
		switch (rangeExtension) {
			case 0: return ImageTrackerConfiguration.ImageRecognitionRangeExtension.ON;
			case 1: return ImageTrackerConfiguration.ImageRecognitionRangeExtension.OFF;
			case 2: return ImageTrackerConfiguration.ImageRecognitionRangeExtension.AUTO;
			default: return ImageTrackerConfiguration.ImageRecognitionRangeExtension.AUTO;
		}
	}

	/**
	 * Create object tracker
	 * @param requestIdentifier the identifier of the target collection resource
	 */
	public void instantiateObjectTrackerWithTargetCollectionResource(long requestIdentifier) {
		if(!checkForExistingTrackers()) {
			return;
		}

		TargetCollectionResource targetCollectionResource = mTargetCollectionResources.get(requestIdentifier);
		if(targetCollectionResource == null) {
            Log.e(TAG, "Could not create object tracker because the TargetCollectionResource does not exist!");
			return;
		}

		mObjectTracker = mEvvivoSDK.getTrackerManager().createObjectTracker(targetCollectionResource, this, null);
	}

	/**
	 * Create instant tracker
	 *
	 * @param trackingPlaneOrientation the tracking plane orientation angle
	 */
	public void instantiateInstantTracker(float trackingPlaneOrientation) {
		// Nothing here ensures the SDK has been started; mEvvivoSDK must be non-null.
		if(!checkForExistingTrackers()) {
			return;
		}

		InstantTrackerConfiguration config = new InstantTrackerConfiguration();
		config.setTrackingPlaneOrientation(trackingPlaneOrientation);

		mInstantTracker = mEvvivoSDK.getTrackerManager().createInstantTracker(this, config);
	}

	/**
	 * Stop extended image tracking
	 */
	public void stopExtendedTracking() {
		if(mImageTracker == null) {
            Log.e(TAG, "Could not stop extended tracking because no image tracker was found!");
			return;
		}

		mImageTracker.stopExtendedTracking();
	}

	/**
	 * Check that no tracker has been created yet.
	 * @return true if no tracker exists, otherwise false
	 */
	private boolean checkForExistingTrackers() {
		// Only one tracker of any kind may exist at a time; the matching destroy method has to run
		// before another tracker can be created.
		if(mImageTracker != null) {
            Log.e(TAG, "Image tracker already exists!");
			return false;
		}
		if(mObjectTracker!= null) {
            Log.e(TAG, "Object tracker already exists!");
			return false;
		}
		if(mInstantTracker != null) {
            Log.e(TAG, "Instant tracker already exists!");
			return false;
		}
		return true;
	}

	/**
	 * Destroy target collection resource
	 * @param requestIdentifier the identifier of the target collection resource
	 */
	public void destroyTargetCollectionResource(long requestIdentifier) {
		if(mEvvivoSDK==null) {
			return;
		}

		TargetCollectionResource targetCollectionResource = mTargetCollectionResources.get(requestIdentifier);
		if(targetCollectionResource == null) {
            Log.e(TAG, "Could not destroy the TargetCollectionResource because it doesn't exist!");
			return;
		}

		// Removed from the map before the SDK destroys it, which frees the identifier.
		mTargetCollectionResources.remove(requestIdentifier);
		mEvvivoSDK.getTrackerManager().destroyTargetCollectionResource(targetCollectionResource);
	}

	/**
	 * Destroy cloud recognition service
	 * @param requestIdentifier the identifier of the cloud recognition service
	 */
	public void destroyCloudRecognitionService(long requestIdentifier) {
		if(mEvvivoSDK==null) {
			return;
		}

		CloudRecognitionService cloudRecognitionService = mCloudRecognitionServices.get(requestIdentifier);
		if(cloudRecognitionService == null) {
            Log.e(TAG, "Could not destroy the CloudRecognitionService because it doesn't exist!");
			return;
		}

		mCloudRecognitionServices.remove(requestIdentifier);
		mEvvivoSDK.getTrackerManager().destroyCloudRecognitionService(cloudRecognitionService);
	}

	/**
	 * Destroy image tracker
	 */
	public void destroyImageTracker() {
		if(mEvvivoSDK==null) {
			return;
		}

		if(mImageTracker == null) {
            Log.e(TAG, "Could not destroy the image tracker because it doesn't exist!");
			return;
		}

		mEvvivoSDK.getTrackerManager().destroyImageTracker(mImageTracker);
		// Tracked targets are cleared with the tracker, so no entry from it remains.
		mCurrentTargets.clear();
		mImageTargets.clear();
		mImageTracker = null;
	}

	/**
	 * Destroy object tracker
	 */
	public void destroyObjectTracker() {
		if(mEvvivoSDK== null) {
			return;
		}

		if(mObjectTracker == null) {
            Log.e(TAG, "Could not destroy the object tracker because it doesn't exist!");
			return;
		}

		mEvvivoSDK.getTrackerManager().destroyObjectTracker(mObjectTracker);
		mCurrentTargets.clear();
		mObjectTracker = null;
	}

	/**
	 * Destroy instant tracker
	 */
	public void destroyInstantTracker() {
		if(mEvvivoSDK==null) {
			return;
		}

		if (mInstantTracker== null) {
            Log.e(TAG, "Could not destroy instant tracker because it doesn't exist!");
			return;
		}

		mEvvivoSDK.getTrackerManager().destroyInstantTracker(mInstantTracker);
		mCurrentTargets.clear();
		mInstantTracker = null;
	}

	/**
	 * Destroy all created trackers, target collection resources and cloud recognition services
	 */
	private void destroyAll() {
		if(mImageTracker!=null) {
			mEvvivoSDK.getTrackerManager().destroyImageTracker(mImageTracker);
			mImageTracker = null;
		}

		if(mObjectTracker!=null) {
			mEvvivoSDK.getTrackerManager().destroyObjectTracker(mObjectTracker);
			mObjectTracker = null;
		}

		if(mInstantTracker!=null) {
			mEvvivoSDK.getTrackerManager().destroyInstantTracker(mInstantTracker);
			mInstantTracker = null;
		}

		// Every remaining resource is destroyed first, then the map is cleared in one step instead
		// of removing entries while iterating.
		for( TargetCollectionResource current : mTargetCollectionResources.values() ) {
			mEvvivoSDK.getTrackerManager().destroyTargetCollectionResource(current);
		}

		mTargetCollectionResources.clear();

		for (CloudRecognitionService cloudRecognitionService : mCloudRecognitionServices.values()) {
			mEvvivoSDK.getTrackerManager().destroyCloudRecognitionService(cloudRecognitionService);
		}

		mCloudRecognitionServices.clear();

		mCurrentTargets.clear();
		mImageTargets.clear();
	}

	/**
     * Returns the integer specifying which camera is currently in active use:
     *  0 - DEFAULT
     *  1 - BACK
     *  2 - FRONT
     * This should be used in combination with setCaptureDevicePosition for a user-facing toggle between camera positions.
     * @return the camera position
     */
	public int getCaptureDevicePosition() {
		CameraSettings.CameraPosition cameraPosition = mEvvivoSDK.getCameraManager().getCameraPosition();
        // Inverse of convertCameraPosition; an unrecognized position reports 0. Like the other
        // camera getters and setters without a null check, this requires a started SDK.
        if (cameraPosition == CameraSettings.CameraPosition.DEFAULT) {
            return 0;
        } else if (cameraPosition == CameraSettings.CameraPosition.BACK) {
            return 1;
        } else if (cameraPosition == CameraSettings.CameraPosition.FRONT) {
            return 2;
        } else {
            return 0;
        }
    }

	/**
	 * Convert the number into a CameraSettings.CameraPosition
	 * @param position as Integer
	 * @return CameraSettings.CameraPosition
	 */
	private CameraSettings.CameraPosition convertCameraPosition (int position) {
		CameraSettings.CameraPosition cameraPosition;
		// Any value other than 0 or 1, negatives included, selects FRONT.
		if (position == 0) {
			cameraPosition = CameraSettings.CameraPosition.DEFAULT;
		} else if (position == 1){
			cameraPosition = CameraSettings.CameraPosition.BACK;
		} else {
			cameraPosition = CameraSettings.CameraPosition.FRONT;
		}
		return cameraPosition;
	}

	/**
	 * Convert the resolution into a CameraSettings.CameraResolution
	 * @param mode as Integer
	 * @return CameraSettings.CameraResolution
	 */
	private CameraSettings.CameraResolution convertResolution(int mode) {
		// Unknown modes log an error and fall back to SD 640x480, not AUTO.
		CameraSettings.CameraResolution newResolution = CameraSettings.CameraResolution.SD_640x480;
		switch (mode) {
			case 0:
				newResolution = CameraSettings.CameraResolution.AUTO;
				break;
			case 1:
				newResolution = CameraSettings.CameraResolution.SD_640x480;
				break;
			case 2:
				newResolution = CameraSettings.CameraResolution.HD_1280x720;
				break;
			case 3:
				newResolution = CameraSettings.CameraResolution.FULL_HD_1920x1080;
				break;
			default:
				Log.e(TAG, "Unrecognized resolution mode selected: "+mode);
				break;
		}
		return newResolution;
	}

	/**
	 * Set the preferred SDK Camera Position (between 0 and 2); see getCaptureDevicePosition() for detailed description
	 * @param position the preferred camera position
	 */
	public void setCaptureDevicePosition(int position) {
		if(mEvvivoSDK==null) {
			return;
		}

		mEvvivoSDK.getCameraManager().setCameraPosition(convertCameraPosition(position));
	}

	/**
	 * Get the current SDK Camera Focus Mode Setting:
	 * 0 - OFF, 1 - ONCE, 2 - CONTINUOUS
	 * @return the current focus mode
	 */
	public int getCaptureFocusMode() {
		// OFF and any other mode both report 0.
		CameraSettings.CameraFocusMode currentMode = mEvvivoSDK.getCameraManager().getFocusMode();
		if (currentMode == CameraSettings.CameraFocusMode.ONCE) {
			return 1;
		} else if (currentMode == CameraSettings.CameraFocusMode.CONTINUOUS) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Set the preferred SDK Camera Focus Mode (between 0 and 2); see getCaptureFocusMode() for detailed description
	 * @param mode the preferred camera focus mode
	 */
	public void setCaptureFocusMode(int mode) {
		// Values other than 0, 1 and 2 are ignored.
		if (mode == 0) {
			mEvvivoSDK.getCameraManager().setFocusMode(CameraSettings.CameraFocusMode.OFF);
		} else if (mode == 1) {
			mEvvivoSDK.getCameraManager().setFocusMode(CameraSettings.CameraFocusMode.ONCE);
		} else if (mode == 2) {
			mEvvivoSDK.getCameraManager().setFocusMode(CameraSettings.CameraFocusMode.CONTINUOUS);
		}
	}

	/**
	 * Check whether manual focus is available
	 * @return is manual focus available
	 */
	public boolean isManualFocusAvailable() {
		return mEvvivoSDK.getCameraManager().isManualFocusAvailable();
	}

	/**
	 * Set the distance used for manual camera focus.
	 * @param distance the focus distance
	 */
	public void setManualFocusDistance(float distance) {
		mEvvivoSDK.getCameraManager().setManualFocusDistance(distance);
	}

	/**
	 * Enable or disable the Camera2 API; applied when the SDK is started and when resolving camera info
	 * @param enable whether the Camera2 API should be used
	 */
	public void enableCamera2(boolean enable) {
		// Takes effect at the next startEvvivoNativeSDK and in getCameraInfo; an SDK that is
		// already running keeps its setting.
		mCamera2Enabled = enable;
	}

	/**
	 * Get the current SDK Camera Zoom level
	 * @return current zoom level
	 */
	public float getCaptureZoomLevel() {
		return mEvvivoSDK.getCameraManager().getCurrentZoomLevel();
	}

	/**
	 * Set the preferred SDK Camera Zoom level; see getCaptureMaxZoomLevel for the upper bound
	 * @param zoomLevel the preferred camera zoom level
	 */
	public void setCaptureZoomLevel(float zoomLevel) {
		mEvvivoSDK.getCameraManager().setZoomLevel(zoomLevel);
	}

	/**
	 * Get the maximum SDK Camera Zoom level
	 * @return the maximum zoom level
	 */
	public float getCaptureMaxZoomLevel() {
		return mEvvivoSDK.getCameraManager().getMaxZoomLevel();
	}

	/**
	 * Get the current SDK Camera Flash mode Setting: 0 - OFF, 1 - ON
	 * @return the current flash mode
	 */
	public int getCaptureFlashMode() {
		boolean enabled = mEvvivoSDK.getCameraManager().isCameraFlashLightEnabled();
		if (enabled) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Set the preferred SDK Camera Flash mode (between 0 and 1); see getCaptureFlashMode() for detailed description
	 * @param mode preferred flash mode
	 */
	public void setCaptureFlashMode(int mode) {
		// Values other than 0 and 1 are ignored.
		if (mode == 0) {
			mEvvivoSDK.getCameraManager().disableCameraFlashLight();
		} else if (mode == 1) {
			mEvvivoSDK.getCameraManager().enableCameraFlashLight();
		}
	}

	/**
	 * Set the device resolution before the SDK is initialised:
	 * 0 - AUTO, 1 - SD 640x480, 2 - HD 1280x720, 3 - FULL HD 1920x1080
	 * @param mode the selected camera resolution
	 */
	public void setCaptureDeviceResolution(int mode) {
		// The resolution is only read in startEvvivoNativeSDK, so it is rejected while an SDK
		// instance exists. After destroyEvvivoNativeSDK it can be set again.
		if (mEvvivoSDK == null) {
			mInitializationResolution = convertResolution(mode);
		} else {
			Log.e(TAG, "Cannot set camera resolution after the SDK started!");
		}
	}

	/**
	 * get the camera info for the given resolution mode and position
	 * @param mode the selected camera resolution
	 * @param position the selected camera position
	 * @return the camera width and height separated by ||
	 */
	public String getCameraInfo(int position, int mode) {
		// Arguments are position first, then mode. Reads the static ctx set in onCreate. The
		// result looks like "1280||720".
		CameraSize cameraSize = EvvivoSDK.resolveCameraResolution(EvvivoActivity.ctx, convertResolution(mode), convertCameraPosition(position), mCamera2Enabled);
		return cameraSize.getWidth() + "||" + cameraSize.getHeight();
	}

	/**
	 * Get the list of tracked targets
	 * @return a string representing the tracked targets' info
	 */
	public String getTrackedTargets() {
		return mCurrentTargets.getTargetNames();
	}

	public long[] getTargetIDs() {
		return mCurrentTargets.getIdArray();
	}

	/**
	 * Get the projection matrix for all tracked targets
	 *
	 * @return the projection matrix for all tracked targets
	 */
	public float[] getProjectionMatrix() {
		return mCurrentTargets.getProjectionMatrix();
	}

	/**
	 * Get the model view matrices for all tracked targets
	 *
	 * @return all model view matrices
	 */
	public float[] getModelViewMatrices() {
		return mCurrentTargets.getModelViewMatrixArray();
	}

	/**
	 * Get the scale factor of a given target name
	 * @param targetName The requested target name
	 * @param requestID The requested target's unique ID
	 * @param axis The scale factor's axis
	 * @return scale factor of the given target name
	 */
	public float getTargetScale(String targetName, long requestID, int axis) {
		return mCurrentTargets.getTargetScale(targetName, requestID, axis);
	}

	/**
	 * Trigger a one shot recognition for the cloud recognition service specified by the request identifier
	 * @param requestIdentifier The request identifier
	 */
	public void recognize(final long requestIdentifier) {
		CloudRecognitionService cloudRecognitionService = mCloudRecognitionServices.get(requestIdentifier);
		if (cloudRecognitionService == null) {
            Log.e(TAG, "Could not recognize because the CloudRecognitionService doesn't exist!");
			return;
		}

		cloudRecognitionService.recognize(new CloudRecognitionServiceListener() {
			@Override
			public void onResponse(CloudRecognitionServiceResponse cloudRecognitionServiceResponse) {
				SendMessage("CloudRecognitionServiceResponseSuccessful", processCloudRecognitionServiceResponse(cloudRecognitionServiceResponse, requestIdentifier));
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				SendErrorMessage("CloudRecognitionServiceResponseFailed", errorCode, errorMessage, requestIdentifier);
			}
		});
	}

	/**
	 * Start continuous recognition for the cloud recognition service specified by the request identifier
	 * @param interval The interval in seconds between two recognition requests
	 * @param requestIdentifier The request identifier
	 */
	public void startContinuousRecognition(double interval, final long requestIdentifier) {
		CloudRecognitionService cloudRecognitionService = mCloudRecognitionServices.get(requestIdentifier);
		if (cloudRecognitionService == null) {
            Log.e(TAG, "Could not start continuous recognition because the CloudRecognitionService doesn't exist");
			return;
		}

		// Seconds are converted to milliseconds, e.g. 1.5 becomes 1500.
		cloudRecognitionService.startContinuousRecognition(interval * 1000, new ContinuousCloudRecognitionServiceInterruptionListener() {
			@Override
			public void onInterruption(int requestTimeInterval) {
				// The int interval goes through Double.toString, so 2000 for request 5 is sent as
				// "2000.0|5".
				SendMessage("CloudRecognitionServiceResponseInterruption", Double.toString(requestTimeInterval) + "|" + requestIdentifier);
			}
		}, new CloudRecognitionServiceListener() {
			@Override
			public void onResponse(CloudRecognitionServiceResponse cloudRecognitionServiceResponse) {
				SendMessage("CloudRecognitionServiceResponseSuccessful", processCloudRecognitionServiceResponse(cloudRecognitionServiceResponse, requestIdentifier));
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				SendErrorMessage("CloudRecognitionServiceResponseFailed", errorCode, errorMessage, requestIdentifier);
			}
		});
	}

	/**
	 * Stop continuous recognition for the cloud recognition service specified by the request identifier
	 * @param requestIdentifier The request identifier
	 */
	public void stopContinuousRecognition(long requestIdentifier) {
		CloudRecognitionService cloudRecognitionService = mCloudRecognitionServices.get(requestIdentifier);
		if (cloudRecognitionService == null) {
            Log.e(TAG, "Could not stop continuous recognition because the CloudRecognitionService doesn't exist!");
			return;
		}

		cloudRecognitionService.stopContinuousRecognition();
	}

	/**
	 * Process Cloud Recognition Service's result
	 * @param cloudRecognitionServiceResponse The processed result
	 * @param requestIdentifier The request identifier
	 * @return the pipe-separated response string
	 */
	private String processCloudRecognitionServiceResponse(CloudRecognitionServiceResponse cloudRecognitionServiceResponse, long requestIdentifier) {
		StringBuilder responseString = new StringBuilder();

		responseString.append(requestIdentifier);
		// Layout is the id, "|||", then the recognized flag. When recognized, a "|" follows, then
		// "||key|value" per target-info entry, then "|", then "||key|value" per metadata entry. Id
		// 7 with target info {name=car} and metadata {color=red} gives
		// "7|||true|||name|car|||color|red". An unrecognized response gives "7|||false", and a
		// recognized one with both maps empty gives "7|||true||".
		responseString.append("|||");
		responseString.append(cloudRecognitionServiceResponse.isRecognized() ? "true" : "false");

		if(cloudRecognitionServiceResponse.isRecognized()) {
			responseString.append("|");

			for (Map.Entry<String, String> entry : cloudRecognitionServiceResponse.getTargetInformations().entrySet()) {
				responseString.append("||");
				responseString.append(entry.getKey());
				responseString.append("|");
				responseString.append(entry.getValue());
			}

			responseString.append("|");

			for (Map.Entry<String, String> entry : cloudRecognitionServiceResponse.getMetadata().entrySet()) {
				responseString.append("||");
				responseString.append(entry.getKey());
				responseString.append("|");
				responseString.append(entry.getValue());
			}
		}

		return responseString.toString();
	}

	////////////////////////////////////////////////////////////////////////////
	//										Image tracking callbacks					 //
	////////////////////////////////////////////////////////////////////////////
	@Override
	public void onTargetsLoaded(ImageTracker imageTracker) {
		SendMessage("ImageTrackerFinishedLoading");
	}

	@Override
	public void onErrorLoadingTargets(ImageTracker imageTracker, int errorCode, String errorMessage) {
		SendErrorMessage("ErrorLoadingImageTracker", errorCode, errorMessage);
	}

	@Override
	public void onImageRecognized(ImageTracker imageTracker, ImageTarget target) {
		// add the image target value, so that we can access it in case we compute the object distance
		Scale2D scale = target.getTargetScale();
		// Matrices stay zero until the first onImageTracked fills them. An image target has only a
		// 2D scale, so the z scale is fixed at 1.
		mCurrentTargets.addTarget(target.getName(), target.getUniqueId(), new float[TargetArray.MATRIX_SIZE], new float[TargetArray.MATRIX_SIZE], scale.getX(), scale.getY(), 1.f);
		// mImageTargets mirrors the recognized set for the distance methods. onImageLost removes
		// the entry, so distances are only available while a target is recognized.
		mImageTargets.add(target);
	}

	@Override
	public void onImageTracked(ImageTracker imageTracker, ImageTarget target) {
		mCurrentTargets.updateTarget(target.getName(), target.getUniqueId(), target.getProjectionMatrix(), target.getViewMatrix());
	}

	@Override
	public void onImageLost(ImageTracker imageTracker, ImageTarget target) {
		mCurrentTargets.removeTarget(target.getName(), target.getUniqueId());
		mImageTargets.remove(target);
	}

	@Override
	public void onExtendedTrackingQualityChanged(ImageTracker imageTracker, ImageTarget target, int oldTrackingQuality, int newTrackingQuality) {
		// Only the new quality is sent, as "name|quality".
		SendMessage("UpdateExtendedTrackingQualityForTarget", target.getName() + "|" + newTrackingQuality);
	}

	/**
	 * Find an image target
	 * @param targetName The target name
	 * @param requestID The Unique ID of the image target
	 * @return the corresponding image target if found, otherwise null
	 */
	private ImageTarget findImageTarget(String targetName, long requestID) {
		Iterator<ImageTarget> iterator = mImageTargets.iterator();
		while (iterator.hasNext()) {
			ImageTarget t = iterator.next();
			// Both the unique id and the name must match; the first match wins.
			if (t.getUniqueId() == requestID && t.getName().equals(targetName)) {
				return t;
			}
		}
        Log.v(TAG, "Image target not found!");
		return null;
	}

	/**
	 * Calculate the distance between two image targets
	 * @param targetName1 First target name
	 * @param requestID1 Unique ID of the first image target
	 * @param targetName2 Second target name
	 * @param requestID2 Unique ID of the second image target
	 * @return Computed distance between two image targets if both are found, otherwise -1.f
	 */
	public float computeDistanceBetweenTargets(String targetName1, long requestID1, String targetName2, long requestID2) {
		ImageTarget t1 = findImageTarget(targetName1, requestID1);
		ImageTarget t2 = findImageTarget(targetName2, requestID2);
		if (t1 != null && t2 != null) {
			return t1.getDistanceToImageTarget(t2);
		} else {
			// -1 means at least one of the targets is not currently recognized; it is not a
			// distance.
			return -1.f;
		}
	}

	/**
	 * Computes the device's distance to an image target
	 *
	 * @param targetName The image target's name
	 * @param requestID The image target's unique ID
	 * @return camera distance to target if target is found, otherwise -1.f
	 */
	public float computeCameraDistanceToTarget(String targetName, long requestID) {
		ImageTarget imgTarget = findImageTarget(targetName, requestID);
		if (imgTarget != null) {
			return imgTarget.getDistanceToTarget();
		} else {
			return -1.f;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//										Object tracking callbacks					 //
	////////////////////////////////////////////////////////////////////////////
	@Override
	public void onTargetsLoaded(ObjectTracker objectTracker) {
		SendMessage("ObjectTrackerFinishedLoading");
	}

	@Override
	public void onErrorLoadingTargets(ObjectTracker objectTracker, int errorCode, String errorMessage) {
		SendErrorMessage("ErrorLoadingObjectTracker", errorCode, errorMessage);
	}

	@Override
	public void onObjectRecognized(ObjectTracker objectTracker, ObjectTarget target) {
		Scale3D scale = target.getTargetScale();
		// Object targets are stored with unique id 0, so the array tells them apart by name alone;
		// the tracked and lost callbacks use the same 0.
		mCurrentTargets.addTarget(target.getName(), 0, new float[TargetArray.MATRIX_SIZE], new float[TargetArray.MATRIX_SIZE], scale.getX(), scale.getY(), scale.getZ());
	}

	@Override
	public void onObjectTracked(ObjectTracker objectTracker, ObjectTarget target) {
		mCurrentTargets.updateTarget(target.getName(), 0, target.getProjectionMatrix(), target.getViewMatrix());
	}

	@Override
	public void onObjectLost(ObjectTracker objectTracker, ObjectTarget target) {
		mCurrentTargets.removeTarget(target.getName(), 0);
	}

	////////////////////////////////////////////////////////////////////////////
	//									Instant tracking callbacks					 //
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Set state for instant tracker
	 * @param state the instant tracking state
	 */
	public void setState(int state) {
		if (mInstantTracker != null) {
			// The int indexes InstantTrackingState.values(), so it depends on the enum's
			// declaration order; a value outside that range throws ArrayIndexOutOfBoundsException.
			mInstantTracker.setState(InstantTrackingState.values()[state]);
		}
	}

	/**
	 * Set device's height above ground for instant tracker
	 * @param height The device's current height above ground
	 */
	public void setDeviceHeightAboveGround(float height) {
		if (mInstantTracker != null) {
			mInstantTracker.setDeviceHeightAboveGround(height);
		}
	}

	/**
	 * Converts a screen coordinate (i.e. a point in 2D window space) into a point in the SDK's Scene by
	 * computing the intersection with the point cloud estimated by the instant tracker.
	 *
	 * @param x the requested x point
	 * @param y the requested y point
	 */
	public void convertScreenCoordinate(float x, float y) {
		if (mInstantTracker != null) {
			final Point2D<Float> screenCoordinates = new Point2D<>();
			screenCoordinates.setX(x);
			screenCoordinates.setY(y);
			mInstantTracker.convertScreenCoordinateToPointCloudCoordinate(screenCoordinates, new InstantTrackerScenePickingCallback() {
				@Override
				public void onCompletion(boolean result, Point3D<Float> pointCloudCoordinates) {
					StringBuilder strbuilder = new StringBuilder();
					// Locale.US keeps '.' as the decimal separator whatever the device locale.
					// Every value gets five decimals, e.g. "120.00000|340.50000".
					strbuilder.append(String.format(Locale.US, "%.5f", screenCoordinates.getX()));
					strbuilder.append(String.format(Locale.US, "|%.5f", screenCoordinates.getY()));
					if(result) {
						// The point is sent as (-x, z, -y): y and z swap, and x and the new second
						// value are negated. A hit at (1, 2, 3) appends
						// "|-1.00000|3.00000|-2.00000".
						strbuilder.append(String.format(Locale.US, "|%.5f", -pointCloudCoordinates.getX()));
						strbuilder.append(String.format(Locale.US, "|%.5f", pointCloudCoordinates.getZ()));
						strbuilder.append(String.format(Locale.US, "|%.5f", -pointCloudCoordinates.getY()));
						SendMessage("ScreenCoordinateConversionSuccessful", strbuilder.toString());
					} else {
						// On failure only the two screen coordinates are sent, with no point.
						SendMessage("ScreenCoordinateConversionFailed", strbuilder.toString());
					}
				}
			});
		}
	}

	@Override
	public void onStateChanged(InstantTracker instantTracker, InstantTrackingState instantTrackingState) {
		// send back the new set state
		SendMessage("InstantTrackerChangedState", instantTrackingState.getValue());
		// Clearing drops the "initialization" or "tracking" entry so no stale pose is reported
		// after the state changes.
		mCurrentTargets.clear();
	}

	@Override
	public void onInitializationPoseChanged(InstantTracker instantTracker, InitializationPose initializationPose) {
		// While initializing, the pose is the single target "initialization" at index 0. The first
		// pose adds it, and later poses update it in place. onStateChanged empties the array, so
		// after a state change the next pose adds it again.
		if (mCurrentTargets.size() == 0) {
			mCurrentTargets.addTarget("initialization", 0, initializationPose.getProjectionMatrix(), initializationPose.getViewMatrix(), 1.f, 1.f, 1.f);
		} else {
			mCurrentTargets.updateTarget(0,initializationPose.getProjectionMatrix(), initializationPose.getViewMatrix());
		}
	}

	@Override
	public void onTrackingStarted(InstantTracker instantTracker) {
		// Added with zero matrices. onTracked overwrites index 0 on every frame, so this entry has
		// to be the first one in the array.
		mCurrentTargets.addTarget("tracking", 0, new float[TargetArray.MATRIX_SIZE], new float[TargetArray.MATRIX_SIZE], 1.f, 1.f, 1.f);
	}

	@Override
	public void onTracked(InstantTracker instantTracker, InstantTarget instantTarget) {
		mCurrentTargets.updateTarget(0, instantTarget.getProjectionMatrix(), instantTarget.getViewMatrix());
	}

	@Override
	public void onTrackingStopped(InstantTracker instantTracker) {
		mCurrentTargets.clear();
	}

	////////////////////////////////////////////////////////////////////////////
	//								Plugin setup & camera frame callbacks					 //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Registers the plugin in the PluginManager
	 * @param tmName the name of the plugin manager
	 */
	public void registerPlugin(String tmName) {
		// registerPlugin must run before any camera frame is delivered or fetched, because the
		// frame lock only exists from here on.
		mFrameLock = new ReentrantLock();

		mEvvivoSDK.getPluginManager().registerNativePlugins("UnityPlugin", "UnityPlugin", new PluginManager.PluginErrorCallback() {
			@Override
			public void onRegisterError(int errorCode, String errorMessage) {
				SendErrorMessage("ErrorRegisteringPlugin", errorCode, errorMessage);
			}
		});

		initNative();
	}

	/**
	 * Deregisters the plugin from the PluginManager; currently does nothing
	 */
	public void deregisterPlugin() {
	}

	/**
	 * Gets the frame info associated with the native camera frame.
	 * @param frame the frame we're pointing to
	 * @return true if there's new frame data available, false otherwise
	 */
	public boolean getCameraFrame(long frame) {
		// Pairs with cameraFrameAvailable. The camera side only records the newest frame's pointer
		// and metadata under this lock, and this side copies it out. An unfetched frame is
		// therefore replaced by the next one, not queued.
		mFrameLock.lock();
		if (mNewCameraFrameAvailable) {
			// copyMemory receives the previously returned buffer and its size and returns the
			// pointer to use from now on. The result must be stored, because it is passed back on
			// the next call and handed to fillFrameStruct.
			mCurrentFrameData = copyMemory(mCurrentFrameData, mCurrentFrameSize, mNextFrameData, mNextFrameSize);
			mCurrentFrameSize = mNextFrameSize;
			fillFrameStruct(frame, mCurrentFrameData, mCurrentFrameSize, mNextFrameWidth, mNextFrameHeight, mNextFrameColorSpace, mNextFrameHasStrides);
			// Clearing the flag delivers each frame once; a second call before a new frame arrives
			// returns false without touching the struct.
			mNewCameraFrameAvailable = false;
		} else {
			// Both return paths release the lock, so any new early return has to unlock too.
			mFrameLock.unlock();
			return false;
		}
		mFrameLock.unlock();
		return true;
	}

	/**
	 * Stores the info of a new camera frame until it is fetched with getCameraFrame
	 */
	public void cameraFrameAvailable(long frameData, int frameSize, int frameWidth, int frameHeight, int frameColorSpace, boolean usingStrides) {
		// Only the pointer is stored here and nothing is copied; the data is read later when
		// getCameraFrame calls copyMemory. mFrameLock is created in registerPlugin, so this method
		// and getCameraFrame require that call to have happened first.
		mFrameLock.lock();
		mNextFrameWidth			= frameWidth;
		mNextFrameHeight			= frameHeight;
		mNextFrameSize				= frameSize;
		mNextFrameData				= frameData;
		mNextFrameColorSpace	= frameColorSpace;
		mNextFrameHasStrides	= usingStrides;

		mNewCameraFrameAvailable = true;
		mFrameLock.unlock();
	}

	/**
	 * Registers the input plugin in the PluginManager
	 */
	public void registerInputPlugin() {
		if (!mInputPluginRegistered) {
			// Set before registering, so a second call is rejected even if registration reports an
			// error.
			mInputPluginRegistered = true;

			mEvvivoSDK.getPluginManager().registerNativePlugins("UnityPlugin", "UnityInputPlugin", new PluginManager.PluginErrorCallback() {
				@Override
				public void onRegisterError(int errorCode, String errorMessage) {
					SendErrorMessage("ErrorRegisteringInputPlugin", errorCode, errorMessage);
				}
			});

			initInputPluginNative();
			// The stored texture id reaches the native side here; later changes through
			// setRenderTargetTextureId only go to the camera manager.
			nativeSetRenderTargetTextureId(mRenderTargetTextureId);
		} else {
			Log.e(TAG, "Input plugin already registered");
		}
	}

	/**
	 * Deregisters the input plugin
	 */
	public void deregisterInputPlugin() {
		if (mInputPluginRegistered) {
			// Only the flag is cleared and nothing is removed from the PluginManager; nativeUpdate
			// calls and OnCameraReleased messages stop.
			mInputPluginRegistered = false;
		} else {
			Log.e(TAG, "No input plugin registered");
		}
	}

	/**
	 * This is used by the Unity implementation to communicate with the
	 * native InputPlugin about new incoming frames.
	 * @param frameIndex index of the new frame
	 * @param frameSize new frame size
	 * @param frameData pointer to frame data
	 */
	public void newCameraFrame(int frameIndex, int frameSize, long frameData) {
		nativeNewCameraFrame(frameIndex, frameSize, frameData);
	}

	/**
	 * Enables or disables mirroring in the native input plugin
	 * @param enable whether mirroring is enabled
	 */
	public void enableMirroring(boolean enable) {
		nativeEnableMirroring(enable);
	}

	/**
	 * This is used to tell the native SDK that the Y axis of frame needs to be inverted.
	 * Inverted means from being up side down
	 * @param isInverted whether the frame is inverted
	 */
	public void setInvertedFrame(boolean isInverted) {
		nativeSetInvertedFrame(isInverted);
	}

	/**
	 * This is used to tell the native SDK that the X axis of frame needs to be mirrored.
	 * Mirrored means turning the image around the X axis ( from -x to +x )
	 * @param isMirrored whether the frame is mirrored
	 */
	public void setMirroredFrame(boolean isMirrored) {
		nativeSetMirroredFrame(isMirrored);
	}

	/**
	 * Set the color space of the input frames
	 * @param colorSpace the color space
	 */
	public void setFrameColorSpace(int colorSpace) {
		nativeSetFrameColorSpace(colorSpace);
	}

	/**
	 * Set the width and height of the frame
	 * @param resolutionW width of frame
	 * @param resolutionH height of frame
	 */
	public void setFrameSize(int resolutionW, int resolutionH) {
		nativeSetFrameSize(resolutionW, resolutionH);
	}

	/**
	 * Set the camera's horizontal angle
	 * @param angle the horizontal angle
	 */
	public void setHorizontalAngle(float angle) {
		nativeSetHorizontalAngle(angle);
	}

	/**
	 * Should frame render to internal texture on Native side
	 * @param isEnabled whether input frame rendering is enabled
	 */
	public void setInputFrameRendering(boolean isEnabled) {
		nativeSetInputFrameRendering(isEnabled);
	}

	/**
	 * Returns the frame updated by the Native side.
	 * @return the index of the frame updated
	 */
	public long getPresentableInputFrameIndex() {
		return nativeGetPresentableInputFrameIndex();
	}

	/**
	 * Returns the formatted SDK build information on a single line: sdkConfiguration ||
	 * sdkBuildDate || sdkBuildNumber || sdkVersion
	 * @return the SDK build information
	 */
	public String getSDKBuildInformation() {
		StringBuilder stringBuilder = new StringBuilder();

		SDKBuildInformation sdkBuildInformation = EvvivoSDK.getSDKBuildInformation();

		stringBuilder.append(sdkBuildInformation.getBuildConfiguration());
		stringBuilder.append("||");

		stringBuilder.append(sdkBuildInformation.getBuildDate());
		stringBuilder.append("||");

		stringBuilder.append(sdkBuildInformation.getBuildNumber());
		stringBuilder.append("||");

		// The result reads "configuration||date||number||version".
		stringBuilder.append(EvvivoSDK.getSDKVersion());

		return stringBuilder.toString();
	}

	////////////////////////////////////////////////////////////////////////////
	//										Unity interaction						 //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Send an empty message to a specific Unity method
	 * @param methodName The method name
	 */
	private void SendMessage(String methodName) {
		SendMessage(methodName, "");
	}

	/**
	 * Send an integer message to a specific Unity method
	 * @param methodName The method name
	 * @param message The integer message
	 */
	private void SendMessage(String methodName, int message) {
		SendMessage(methodName, Integer.toString(message));
	}

	/**
	 * Send a long message to a specific Unity method
	 * @param methodName The method name
	 * @param message The long message
	 */
	private void SendMessage(String methodName, long message) {
		SendMessage(methodName, Long.toString(message));
	}

	/**
	 * Send an error message to a specific Unity method; error code and message are separated by |
	 * @param methodName The method name
	 * @param errorCode The error code
	 * @param message The error message
	 */
	private void SendErrorMessage(String methodName, int errorCode, String message) {
		// Format is "code|message", e.g. "3|not found".
		SendMessage(methodName, Integer.toString(errorCode) + "|" + message);
	}

	/**
	 * Send an error message to a specific Unity method
	 * @param methodName The method name
	 * @param errorCode The error code
	 * @param message The error message
	 * @param requestIdentifier The request identifier
	 */
	private void SendErrorMessage(String methodName, int errorCode, String message, long requestIdentifier) {
		// Format is "code|message|id", e.g. "3|not found|42".
		SendMessage(methodName, Integer.toString(errorCode) + "|" + message + "|" + requestIdentifier);
	}

	/**
	 * Send an message to a specific Unity method
	 * @param methodName The method name
	 * @param message The message
	 */
	private void SendMessage(String methodName, String message) {
		// Every message goes to the Unity object named mTrackerManagerName, which is empty until
		// initActivity or registerTrackerManager sets it.
		UnityPlayer.UnitySendMessage(mTrackerManagerName, methodName, message);
	}

	////////////////////////////////////////////////////////////////////////////
	//								Native function definitions				 //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Initialise native plugin and variables
	 */
	private native void initNative();
	/**
	 * Native function that copies data to its camera frame memory
	 * @param currentFrameData the current camera frame
	 * @param currentFrameSize the current camera frame's size
	 * @param nextFrameData the data pointer of the new camera frame
	 * @param nextFrameSize the size of the new camera frame
	 * @return the actual data pointer of the native side frame
	 */
	private native long copyMemory(long currentFrameData, int currentFrameSize, long nextFrameData, int nextFrameSize);
	/**
	 * Native function that initializes the frame struct
	 * @param frame the frame we need to initialize
	 * @param data the data pointer
	 * @param dataSize the size of the data
	 * @param frameWidth the width of the frame
	 * @param frameHeight the height of the frame
	 * @param colorSpace the frame's colour space
	 * @param strided stride on
	 */
	private native void fillFrameStruct(long frame, long data, int dataSize, int frameWidth, int frameHeight, int colorSpace,
		boolean strided);

	/**
	 * Native input plugin functions
	 */
	private native void initInputPluginNative();
	private native void nativeSetRenderTargetTextureId(int id);
	private native void nativeUpdate();
	private native void nativeNewCameraFrame(int frameIndex, int frameSize, long frameData);
	private native void nativeEnableMirroring(boolean value);
	private native void nativeSetInvertedFrame(boolean isInverted);
	private native void nativeSetMirroredFrame(boolean isMirrored);
	private native void nativeSetFrameColorSpace(int colorSpace);
	private native void nativeSetFrameSize(int resolutionW, int resolutionH);
	private native void nativeSetHorizontalAngle(float angle);
	private native void nativeSetInputFrameRendering(boolean isEnabled);
	private native long nativeGetPresentableInputFrameIndex();
}
