/*
 * Stands in for TapTap's native heartbeat core (libtapsdkcore), which is not to be had.
 * Each JNI function of com.taptap.sdk.heartbeat.internal.TapHeartbeatRemote prints its name and
 * argument to stderr; onAppStarted answers 0 (started).
 */
#include <jni.h>
#include <stdio.h>

static void print_call(JNIEnv *env, const char *name, jstring arg) {
    const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
    fprintf(stderr, "TapHeartbeatRemote.%s(%s)\n", name, text ? text : "");
    fflush(stderr);
    if (text) {
        (*env)->ReleaseStringUTFChars(env, arg, text);
    }
}

#define REMOTE(name) Java_com_taptap_sdk_heartbeat_internal_TapHeartbeatRemote_##name

JNIEXPORT jint JNICALL REMOTE(onAppStarted)(JNIEnv *env, jclass cls, jstring params) {
    print_call(env, "onAppStarted", params);
    return 0;
}

JNIEXPORT void JNICALL REMOTE(onAppStopped)(JNIEnv *env, jclass cls) {
    print_call(env, "onAppStopped", NULL);
}

JNIEXPORT void JNICALL REMOTE(onBackground)(JNIEnv *env, jclass cls) {
    print_call(env, "onBackground", NULL);
}

JNIEXPORT void JNICALL REMOTE(onForeground)(JNIEnv *env, jclass cls) {
    print_call(env, "onForeground", NULL);
}

JNIEXPORT void JNICALL REMOTE(onLogin)(JNIEnv *env, jclass cls, jstring params) {
    print_call(env, "onLogin", params);
}

JNIEXPORT void JNICALL REMOTE(onLogout)(JNIEnv *env, jclass cls) {
    print_call(env, "onLogout", NULL);
}

JNIEXPORT void JNICALL REMOTE(setExtraParams)(JNIEnv *env, jclass cls, jstring params) {
    print_call(env, "setExtraParams", params);
}

JNIEXPORT void JNICALL REMOTE(updateConfig)(JNIEnv *env, jclass cls, jstring params) {
    print_call(env, "updateConfig", params);
}
