/* Stand-in for this build's libjingle_peerconnection_so natives (org.webrtc.uvc and the ES track
   source observer): the UVC pipelines keep their state in memory and report it to their observer;
   no camera is read: each start hands the observer one H.264 access unit, and access units sent
   to a source are dropped. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>

#define PTR(h) ((void *)(intptr_t)(h))
#define HANDLE(p) ((jlong)(intptr_t)(p))
#define UVC(cls, name) JNICALL Java_org_webrtc_uvc_##cls##_##name
#define ES(name) JNICALL Java_org_webrtc_VideoEsCapturer_00024AndroidVideoEsTrackSourceObserver_##name

typedef struct { jint vendor, product, fd, bus, address; } device;
typedef struct { jobject ref; } observer;
/* A previewer, or the capturer bound to a video source (looked up by the source handle). */
typedef struct pipeline { jlong source; observer *obs; int initialized; struct pipeline *next; } pipeline;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pipeline *capturers;

static void notify(JNIEnv *env, pipeline *p, const char *method) {
	jclass cls = (*env)->GetObjectClass(env, p->obs->ref);
	(*env)->CallVoidMethod(env, p->obs->ref, (*env)->GetMethodID(env, cls, method, "()V"));
	(*env)->DeleteLocalRef(env, cls);
}

/* Java keeps -1 in a handle it never got. */
static pipeline *previewer(jlong handle) {
	return handle == -1 ? NULL : PTR(handle);
}

static pipeline *capturer(jlong source, int unlink) {
	pthread_mutex_lock(&lock);
	pipeline **p = &capturers;
	while (*p && (*p)->source != source)
		p = &(*p)->next;
	pipeline *found = *p;
	if (found && unlink)
		*p = found->next;
	pthread_mutex_unlock(&lock);
	return found;
}

static jboolean init(JNIEnv *env, pipeline *p) {
	if (!p)
		return JNI_FALSE;
	p->initialized = 1;
	notify(env, p, "OnInit");
	return JNI_TRUE;
}

static void start(JNIEnv *env, pipeline *p) {
	static const jbyte idr[] = {0, 0, 0, 1, 0x65, (jbyte)0x88, (jbyte)0x84, 0};
	if (!p)
		return;
	notify(env, p, "OnStart");
	jbyteArray nal = (*env)->NewByteArray(env, sizeof idr);
	(*env)->SetByteArrayRegion(env, nal, 0, sizeof idr, idr);
	jclass cls = (*env)->GetObjectClass(env, p->obs->ref);
	(*env)->CallVoidMethod(env, p->obs->ref, (*env)->GetMethodID(env, cls, "OnFrame", "([BJ)V"), nal, (jlong)0);
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteLocalRef(env, nal);
}

static void stop(JNIEnv *env, pipeline *p) {
	if (p)
		notify(env, p, "OnStop");
}

static void destroy(JNIEnv *env, pipeline *p) {
	if (p && p->initialized)
		notify(env, p, "OnDeinit");
	free(p);
}

static jlong create_observer(JNIEnv *env, jobject obj) {
	observer *o = malloc(sizeof *o);
	if (o)
		o->ref = (*env)->NewGlobalRef(env, obj);
	return HANDLE(o);
}

static void destroy_observer(JNIEnv *env, jlong handle) {
	observer *o = handle == -1 ? NULL : PTR(handle);
	if (o) {
		(*env)->DeleteGlobalRef(env, o->ref);
		free(o);
	}
}

JNIEXPORT jlong UVC(UvcDevice, nativeGetDevice)(JNIEnv *env, jobject thiz, jint vendor, jint product,
		jint fd, jint bus, jint address) {
	device *d = malloc(sizeof *d);
	if (d)
		*d = (device){vendor, product, fd, bus, address};
	return HANDLE(d);
}

JNIEXPORT void UVC(UvcDevice, nativeDestroyDevice)(JNIEnv *env, jobject thiz) {
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID field = (*env)->GetFieldID(env, cls, "nativeDevice", "J");
	free(PTR((*env)->GetLongField(env, thiz, field)));
	(*env)->SetLongField(env, thiz, field, 0);
}

JNIEXPORT jlong UVC(UvcH264Capturer, nativeCreateObserver)(JNIEnv *env, jobject thiz, jobject obj) {
	return create_observer(env, obj);
}

JNIEXPORT void UVC(UvcH264Capturer, nativeDestroyObserver)(JNIEnv *env, jobject thiz, jlong handle) {
	destroy_observer(env, handle);
}

JNIEXPORT void UVC(UvcH264Capturer, nativeCreateCapturer)(JNIEnv *env, jobject thiz, jlong source, jlong dev,
		jlong obs) {
	pipeline *p = calloc(1, sizeof *p);
	if (!p)
		return;
	p->source = source;
	p->obs = PTR(obs);
	pthread_mutex_lock(&lock);
	p->next = capturers;
	capturers = p;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean UVC(UvcH264Capturer, nativeInitCapturer)(JNIEnv *env, jobject thiz, jlong source, jint width,
		jint height, jint framerate, jint bitrate) {
	return init(env, capturer(source, 0));
}

JNIEXPORT void UVC(UvcH264Capturer, nativeStartCapturer)(JNIEnv *env, jobject thiz, jlong source) {
	start(env, capturer(source, 0));
}

JNIEXPORT void UVC(UvcH264Capturer, nativeStopCapturer)(JNIEnv *env, jobject thiz, jlong source) {
	stop(env, capturer(source, 0));
}

JNIEXPORT void UVC(UvcH264Capturer, nativeDestroyCapturer)(JNIEnv *env, jobject thiz, jlong source) {
	destroy(env, capturer(source, 1));
}

JNIEXPORT jlong UVC(UvcH264Previewer, nativeCreateObserver)(JNIEnv *env, jobject thiz, jobject obj) {
	return create_observer(env, obj);
}

JNIEXPORT void UVC(UvcH264Previewer, nativeDestroyObserver)(JNIEnv *env, jobject thiz, jlong handle) {
	destroy_observer(env, handle);
}

JNIEXPORT jlong UVC(UvcH264Previewer, nativeCreatePreviewer)(JNIEnv *env, jobject thiz, jlong dev, jlong obs) {
	pipeline *p = calloc(1, sizeof *p);
	if (p)
		p->obs = PTR(obs);
	return HANDLE(p);
}

JNIEXPORT jboolean UVC(UvcH264Previewer, nativeInitPreviewer)(JNIEnv *env, jobject thiz, jlong handle, jint width,
		jint height, jint framerate, jint bitrate) {
	return init(env, previewer(handle));
}

JNIEXPORT void UVC(UvcH264Previewer, nativeStartPreviewer)(JNIEnv *env, jobject thiz, jlong handle) {
	start(env, previewer(handle));
}

JNIEXPORT void UVC(UvcH264Previewer, nativeStopPreviewer)(JNIEnv *env, jobject thiz, jlong handle) {
	stop(env, previewer(handle));
}

JNIEXPORT void UVC(UvcH264Previewer, nativeDestroyPreviewer)(JNIEnv *env, jobject thiz, jlong handle) {
	destroy(env, previewer(handle));
}

JNIEXPORT void ES(nativeCapturerStarted)(JNIEnv *env, jobject thiz, jlong source, jboolean success) {
}

JNIEXPORT void ES(nativeCapturerStopped)(JNIEnv *env, jobject thiz, jlong source) {
}

JNIEXPORT void ES(nativeOnAccessUnitCaptured)(JNIEnv *env, jobject thiz, jlong source, jbyteArray data, jint length,
		jint width, jint height, jlong timestamp) {
}
