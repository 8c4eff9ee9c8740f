/*
 * Stand-in for the mpv-based cloud player (System.loadLibrary("mpvplayer")) behind
 * com.belvivik.media.player.MpvPlayer. No decoding: it keeps the URL, options and properties of
 * each handle, and reports a play as loaded and a pause change through the same callbacks as mpv
 * (onFileLoaded, onPlaybackRestart, onPropertyChanged).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PROPS 32

typedef struct {
    char *url;
    int prepared, surface;
    int observed_pause;
    char *names[MAX_PROPS];
    long long values[MAX_PROPS];
} mpv_t;

static mpv_t *M(jlong h) { return (mpv_t *) (intptr_t) h; }

static long long *prop(mpv_t *m, const char *name) {
    for (int i = 0; i < MAX_PROPS; i++) {
        if (m->names[i] && !strcmp(m->names[i], name)) return &m->values[i];
        if (!m->names[i]) { m->names[i] = strdup(name); m->values[i] = 0; return &m->values[i]; }
    }
    return &m->values[MAX_PROPS - 1];
}


static void callback(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    if (!m) { (*env)->ExceptionClear(env); return; }
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, thiz, m, args);
    va_end(args);
}

#define MP(name) Java_com_belvivik_media_player_MpvPlayer_##name

JNIEXPORT jlong JNICALL MP(nCreate)(JNIEnv *env, jobject thiz) { return (jlong) (intptr_t) calloc(1, sizeof(mpv_t)); }
JNIEXPORT jint JNICALL MP(nPrepare)(JNIEnv *env, jobject thiz, jlong h) { if (!M(h)) return -1; M(h)->prepared = 1; return 0; }

JNIEXPORT jint JNICALL MP(nPlay)(JNIEnv *env, jobject thiz, jlong h, jstring video, jstring cookie) {
    mpv_t *m = M(h);
    if (!m || !m->prepared) return -1;
    const char *u = (*env)->GetStringUTFChars(env, video, NULL);
    free(m->url);
    m->url = strdup(u);
    (*env)->ReleaseStringUTFChars(env, video, u);
    *prop(m, "time-pos") = 0;
    *prop(m, "pause") = 0;
    callback(env, thiz, "onFileLoaded", "()V");
    callback(env, thiz, "onPlaybackRestart", "()V");
    return 0;
}

JNIEXPORT jint JNICALL MP(nStop)(JNIEnv *env, jobject thiz, jlong h) {
    mpv_t *m = M(h);
    if (!m) return -1;
    free(m->url);
    for (int i = 0; i < MAX_PROPS; i++) free(m->names[i]);
    free(m);
    return 0;
}

JNIEXPORT jint JNICALL MP(nAttachSurface)(JNIEnv *env, jobject thiz, jlong h, jobject s) { if (!M(h)) return -1; M(h)->surface = 1; return 0; }
JNIEXPORT jint JNICALL MP(nDetachSurface)(JNIEnv *env, jobject thiz, jlong h) { if (!M(h)) return -1; M(h)->surface = 0; return 0; }

JNIEXPORT jint JNICALL MP(nObserveProperty)(JNIEnv *env, jobject thiz, jlong h, jstring name, jint format) {
    mpv_t *m = M(h);
    if (!m) return -1;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    if (!strcmp(n, "pause")) m->observed_pause = 1;
    (*env)->ReleaseStringUTFChars(env, name, n);
    return 0;
}

JNIEXPORT jboolean JNICALL MP(nGetFlagProperty)(JNIEnv *env, jobject thiz, jlong h, jstring name) {
    if (!M(h)) return JNI_FALSE;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    jboolean v = *prop(M(h), n) != 0;
    (*env)->ReleaseStringUTFChars(env, name, n);
    return v;
}

JNIEXPORT jlong JNICALL MP(nGetLongProperty)(JNIEnv *env, jobject thiz, jlong h, jstring name) {
    if (!M(h)) return 0;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    jlong v = *prop(M(h), n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return v;
}

JNIEXPORT jint JNICALL MP(nSetFlagProperty)(JNIEnv *env, jobject thiz, jlong h, jstring name, jboolean value) {
    mpv_t *m = M(h);
    if (!m) return -1;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    *prop(m, n) = value ? 1 : 0;
    int pause = !strcmp(n, "pause") && m->observed_pause;
    (*env)->ReleaseStringUTFChars(env, name, n);
    if (pause) callback(env, thiz, "onPropertyChanged", "(Ljava/lang/String;I)V", name, value ? 1 : 0);
    return 0;
}

JNIEXPORT jint JNICALL MP(nSetStringProperty)(JNIEnv *env, jobject thiz, jlong h, jstring name, jstring value) { return M(h) ? 0 : -1; }
JNIEXPORT jint JNICALL MP(nSetStringOption)(JNIEnv *env, jobject thiz, jlong h, jstring name, jstring value) { return M(h) ? 0 : -1; }

JNIEXPORT jint JNICALL MP(nSeek)(JNIEnv *env, jobject thiz, jlong h, jlong seconds) {
    if (!M(h)) return -1;
    *prop(M(h), "time-pos") = seconds;
    return 0;
}
