/*
 * Stand-in for the native UnityPlugin library that the activities' native methods live in (it is
 * built against the Evvivo SDK's native plugin interface, which can't be had here). It copies
 * camera frames for Unity and keeps the input plugin's settings and frames.
 *
 * The frame struct that fillFrameStruct writes, at the address Unity passes:
 *   offset 0:  void *data      the copy of the frame's bytes
 *   then int32 size, width, height, colorSpace and strided (0 or 1), one after another,
 *   so at 8, 12, 16, 20 and 24 where pointers take 8 bytes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	void *data;
	int32_t size;
	int32_t width;
	int32_t height;
	int32_t colorSpace;
	int32_t strided;
} Frame;

static jobject activity;

/* The input plugin: its settings, the newest frame handed in and the frame presented. */
static pthread_mutex_t inputLock = PTHREAD_MUTEX_INITIALIZER;
static struct {
	jint renderTargetTextureId;
	jboolean mirroring, invertedFrame, mirroredFrame, inputFrameRendering;
	jint colorSpace, width, height;
	jfloat horizontalAngle;
	jint newestIndex;
	jint newestSize;
	void *newestData;
	jlong presentableIndex;
} input = { .newestIndex = -1, .presentableIndex = -1 };

JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_initNative(JNIEnv *env, jobject thiz) {
	if (activity != NULL) {
		(*env)->DeleteGlobalRef(env, activity);
	}
	activity = (*env)->NewGlobalRef(env, thiz);
}

/* Copies the next frame into the current buffer, which gets the new size when the size changes. */
JNIEXPORT jlong JNICALL Java_com_evvivo_unity_EvvivoActivity_copyMemory(JNIEnv *env, jobject thiz,
		jlong currentFrameData, jint currentFrameSize, jlong nextFrameData, jint nextFrameSize) {
	void *buffer = (void *) (intptr_t) currentFrameData;
	if (buffer == NULL || currentFrameSize != nextFrameSize) {
		buffer = realloc(buffer, nextFrameSize > 0 ? nextFrameSize : 1);
	}
	memcpy(buffer, (void *) (intptr_t) nextFrameData, nextFrameSize);
	return (jlong) (intptr_t) buffer;
}

JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_fillFrameStruct(JNIEnv *env, jobject thiz,
		jlong frame, jlong data, jint dataSize, jint width, jint height, jint colorSpace, jboolean strided) {
	Frame *f = (Frame *) (intptr_t) frame;
	f->data = (void *) (intptr_t) data;
	f->size = dataSize;
	f->width = width;
	f->height = height;
	f->colorSpace = colorSpace;
	f->strided = strided ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_initInputPluginNative(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&inputLock);
	free(input.newestData);
	memset(&input, 0, sizeof input);
	input.newestIndex = -1;
	input.presentableIndex = -1;
	pthread_mutex_unlock(&inputLock);
}

JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_nativeSetRenderTargetTextureId(JNIEnv *env, jobject thiz, jint id) {
	input.renderTargetTextureId = id;
}

/* Keeps a copy of the newest frame until the next update hands it on. */
JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_nativeNewCameraFrame(JNIEnv *env, jobject thiz,
		jint frameIndex, jint frameSize, jlong frameData) {
	pthread_mutex_lock(&inputLock);
	if (input.newestSize != frameSize || input.newestData == NULL) {
		input.newestData = realloc(input.newestData, frameSize > 0 ? frameSize : 1);
		input.newestSize = frameSize;
	}
	memcpy(input.newestData, (void *) (intptr_t) frameData, frameSize);
	input.newestIndex = frameIndex;
	pthread_mutex_unlock(&inputLock);
}

/* Hands the newest frame on: it becomes the presentable frame. */
JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_nativeUpdate(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&inputLock);
	if (input.newestIndex >= 0) {
		input.presentableIndex = input.newestIndex;
	}
	pthread_mutex_unlock(&inputLock);
}

JNIEXPORT jlong JNICALL Java_com_evvivo_unity_EvvivoActivity_nativeGetPresentableInputFrameIndex(JNIEnv *env, jobject thiz) {
	return input.presentableIndex;
}

JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_nativeEnableMirroring(JNIEnv *env, jobject thiz, jboolean value) {
	input.mirroring = value;
}

JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_nativeSetInvertedFrame(JNIEnv *env, jobject thiz, jboolean value) {
	input.invertedFrame = value;
}

JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_nativeSetMirroredFrame(JNIEnv *env, jobject thiz, jboolean value) {
	input.mirroredFrame = value;
}

JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_nativeSetFrameColorSpace(JNIEnv *env, jobject thiz, jint colorSpace) {
	input.colorSpace = colorSpace;
}

JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_nativeSetFrameSize(JNIEnv *env, jobject thiz, jint width, jint height) {
	input.width = width;
	input.height = height;
}

JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_nativeSetHorizontalAngle(JNIEnv *env, jobject thiz, jfloat angle) {
	input.horizontalAngle = angle;
}

JNIEXPORT void JNICALL Java_com_evvivo_unity_EvvivoActivity_nativeSetInputFrameRendering(JNIEnv *env, jobject thiz, jboolean value) {
	input.inputFrameRendering = value;
}
