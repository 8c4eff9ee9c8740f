/*
 * Stand-in for the Speex echo canceller (System.loadLibrary("speexaec")) behind
 * com.belvivik.media.SpeexEchoCanceler: it keeps the last played frame per handle and gives the
 * captured frame back unchanged (no cancelling).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { jsize played; } aec_t;

JNIEXPORT jlong JNICALL Java_com_belvivik_media_SpeexEchoCanceler_speex_1alloc(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(aec_t));
}

JNIEXPORT void JNICALL Java_com_belvivik_media_SpeexEchoCanceler_speex_1dealloc(JNIEnv *env, jobject thiz, jlong h) {
    free((aec_t *) (intptr_t) h);
}

JNIEXPORT void JNICALL Java_com_belvivik_media_SpeexEchoCanceler_speex_1playback(JNIEnv *env, jobject thiz, jlong h, jbyteArray data) {
    aec_t *a = (aec_t *) (intptr_t) h;
    if (a) a->played = (*env)->GetArrayLength(env, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_belvivik_media_SpeexEchoCanceler_speex_1capture(JNIEnv *env, jobject thiz, jlong h, jbyteArray data) {
    jsize n = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return out;
}
