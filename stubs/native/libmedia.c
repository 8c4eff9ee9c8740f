/*
 * Stand-in for the app's native media library (System.loadLibrary("media")): the external funs of
 * com.belvivik.media.{MediaMuxer, Muxer, MediaUtil, AudioFilter, AudioUtil} and
 * com.belvivik.media.player.{WkPlayer, WkPlayerV2, StreamPlayer}. Plain, no decoding: it keeps
 * each handle's state, writes the bytes it is given to the files it is asked for, passes audio
 * back as it came and reports through the same Java callbacks the real library uses.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- helpers ---- */

static char *str(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static int copy_file(const char *in, const char *out, const char *mode) {
    FILE *src = fopen(in, "rb");
    if (!src) return -2;
    FILE *dst = fopen(out, mode);
    if (!dst) { fclose(src); return -3; }
    char buf[8192];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, src)) > 0) fwrite(buf, 1, n, dst);
    fclose(src);
    fclose(dst);
    return 0;
}

static int copy_jfiles(JNIEnv *env, jstring in, jstring out) {
    char *i = str(env, in), *o = str(env, out);
    int r = copy_file(i, o, "wb");
    free(i);
    free(o);
    return r;
}

static int write_bytes(const char *path, const void *data, size_t n) {
    FILE *f = fopen(path, "wb");
    if (!f) return -3;
    fwrite(data, 1, n, f);
    fclose(f);
    return 0;
}

static void call(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    if (!m) { (*env)->ExceptionClear(env); return; }
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, thiz, m, args);
    va_end(args);
}

/* ---- players: WkPlayer, WkPlayerV2, StreamPlayer ---- */

typedef struct {
    char *thumbnail;
    int thumbnail_done;
    FILE *record;
    unsigned char *last_video;
    size_t last_len;
    float rate;
    int playing;
} player_t;

static jlong player_new(JNIEnv *env, jstring thumbnail) {
    player_t *p = calloc(1, sizeof *p);
    p->thumbnail = str(env, thumbnail);
    p->rate = 1;
    return (jlong) (intptr_t) p;
}

static player_t *P(jlong h) { return (player_t *) (intptr_t) h; }

static jint player_free(jlong h) {
    player_t *p = P(h);
    if (!p) return -1;
    if (p->record) fclose(p->record);
    free(p->thumbnail);
    free(p->last_video);
    free(p);
    return 0;
}

/* A video packet: kept as the last picture, the first one becomes the thumbnail, and it goes to
 * the recording when one runs. */
static jint player_video(JNIEnv *env, jobject thiz, jlong h, jbyteArray packet) {
    player_t *p = P(h);
    if (!p) return -1;
    jsize n = (*env)->GetArrayLength(env, packet);
    p->last_video = realloc(p->last_video, n ? n : 1);
    (*env)->GetByteArrayRegion(env, packet, 0, n, (jbyte *) p->last_video);
    p->last_len = n;
    if (p->record) fwrite(p->last_video, 1, n, p->record);
    if (p->thumbnail && !p->thumbnail_done) {
        p->thumbnail_done = 1;
        if (write_bytes(p->thumbnail, p->last_video, n) == 0) {
            jstring uri = (*env)->NewStringUTF(env, p->thumbnail);
            call(env, thiz, "onThumbnail", "(Ljava/lang/String;)V", uri);
        }
    }
    return 0;
}

static jint player_start_record(JNIEnv *env, jlong h, jstring uri) {
    player_t *p = P(h);
    if (!p) return -1;
    char *path = str(env, uri);
    if (p->record) fclose(p->record);
    p->record = fopen(path, "wb");
    free(path);
    return p->record ? 0 : -3;
}

static jint player_stop_record(jlong h) {
    player_t *p = P(h);
    if (!p || !p->record) return -1;
    fclose(p->record);
    p->record = NULL;
    return 0;
}

static jint player_snapshot(JNIEnv *env, jobject thiz, jlong h, jstring uri) {
    player_t *p = P(h);
    if (!p || !p->last_len) return -1;
    char *path = str(env, uri);
    int r = write_bytes(path, p->last_video, p->last_len);
    free(path);
    if (r == 0) call(env, thiz, "onSnapshot", "(Ljava/lang/String;I)V", uri, 0);
    return r;
}

#define WK(name) Java_com_belvivik_media_player_WkPlayer_##name
#define WK2(name) Java_com_belvivik_media_player_WkPlayerV2_##name
#define SP(name) Java_com_belvivik_media_player_StreamPlayer_##name

JNIEXPORT jlong JNICALL WK(nStart)(JNIEnv *env, jobject thiz, jstring thumb) { return player_new(env, thumb); }
JNIEXPORT jint JNICALL WK(nStop)(JNIEnv *env, jobject thiz, jlong h) { return player_free(h); }
JNIEXPORT jint JNICALL WK(nAttachSurface)(JNIEnv *env, jobject thiz, jlong h, jobject s) { return P(h) ? 0 : -1; }
JNIEXPORT jint JNICALL WK(nDetachSurface)(JNIEnv *env, jobject thiz, jlong h) { return P(h) ? 0 : -1; }
JNIEXPORT jint JNICALL WK(nEnqueueAudioPacket)(JNIEnv *env, jobject thiz, jlong h, jbyteArray packet) {
    if (!P(h)) return -1;
    call(env, thiz, "onAudioFrame", "([B)V", packet);
    return 0;
}
JNIEXPORT jint JNICALL WK(nEnqueueVideoPacket)(JNIEnv *env, jobject thiz, jlong h, jbyteArray packet) {
    return player_video(env, thiz, h, packet);
}
JNIEXPORT jint JNICALL WK(nStartRecord)(JNIEnv *env, jobject thiz, jlong h, jstring uri) { return player_start_record(env, h, uri); }
JNIEXPORT jint JNICALL WK(nStopRecord)(JNIEnv *env, jobject thiz, jlong h) { return player_stop_record(h); }
JNIEXPORT jint JNICALL WK(nSnapshot)(JNIEnv *env, jobject thiz, jlong h, jstring uri) { return player_snapshot(env, thiz, h, uri); }

JNIEXPORT jlong JNICALL WK2(nStart)(JNIEnv *env, jobject thiz, jstring thumb) { return player_new(env, thumb); }
JNIEXPORT jint JNICALL WK2(nStop)(JNIEnv *env, jobject thiz, jlong h) { return player_free(h); }
JNIEXPORT jlong JNICALL WK2(nPlay)(JNIEnv *env, jobject thiz, jlong h) { if (!P(h)) return -1; P(h)->playing = 1; return 0; }
JNIEXPORT jint JNICALL WK2(nPause)(JNIEnv *env, jobject thiz, jlong h) { if (!P(h)) return -1; P(h)->playing = 0; return 0; }
JNIEXPORT jint JNICALL WK2(nAttachSurface)(JNIEnv *env, jobject thiz, jlong h, jobject s) { return P(h) ? 0 : -1; }
JNIEXPORT jint JNICALL WK2(nDetachSurface)(JNIEnv *env, jobject thiz, jlong h) { return P(h) ? 0 : -1; }
JNIEXPORT jint JNICALL WK2(nEnqueueAudioPacket)(JNIEnv *env, jobject thiz, jlong h, jbyteArray packet, jlong ts) {
    if (!P(h)) return -1;
    call(env, thiz, "onAudioFrame", "([BJ)V", packet, ts);
    return 0;
}
JNIEXPORT jint JNICALL WK2(nEnqueueVideoPacket)(JNIEnv *env, jobject thiz, jlong h, jbyteArray packet, jlong ts) {
    return player_video(env, thiz, h, packet);
}
JNIEXPORT jint JNICALL WK2(nStartRecord)(JNIEnv *env, jobject thiz, jlong h, jstring uri) { return player_start_record(env, h, uri); }
JNIEXPORT jint JNICALL WK2(nStopRecord)(JNIEnv *env, jobject thiz, jlong h) { return player_stop_record(h); }
JNIEXPORT jint JNICALL WK2(nSnapshot)(JNIEnv *env, jobject thiz, jlong h, jstring uri) { return player_snapshot(env, thiz, h, uri); }
JNIEXPORT jint JNICALL WK2(nSetRate)(JNIEnv *env, jobject thiz, jlong h, jfloat rate) { if (!P(h)) return -1; P(h)->rate = rate; return 0; }
JNIEXPORT jint JNICALL WK2(nFlush)(JNIEnv *env, jobject thiz, jlong h) { return P(h) ? 0 : -1; }
JNIEXPORT jint JNICALL WK2(nMarkAsFinished)(JNIEnv *env, jobject thiz, jlong h) {
    if (!P(h)) return -1;
    call(env, thiz, "onStateChange", "(I)V", 4);
    return 0;
}

JNIEXPORT jlong JNICALL SP(nCreate)(JNIEnv *env, jobject thiz, jint mode, jstring thumb) { return player_new(env, thumb); }
JNIEXPORT jint JNICALL SP(nDestroy)(JNIEnv *env, jobject thiz, jlong h) { return player_free(h); }
JNIEXPORT jint JNICALL SP(nEnqueueVideoPacket)(JNIEnv *env, jobject thiz, jlong h, jbyteArray packet, jlong ts) {
    int r = player_video(env, thiz, h, packet);
    if (r == 0) call(env, thiz, "onTimeChanged", "(J)V", ts);
    return r;
}
JNIEXPORT jint JNICALL SP(nEnqueueAudioPacket)(JNIEnv *env, jobject thiz, jlong h, jbyteArray packet, jlong ts) {
    if (!P(h)) return -1;
    call(env, thiz, "onAudioFrame", "([BJ)V", packet, ts);
    return 0;
}
JNIEXPORT jint JNICALL SP(nMarkAsFinished)(JNIEnv *env, jobject thiz, jlong h) {
    if (!P(h)) return -1;
    call(env, thiz, "onStateChange", "(I)V", 4);
    return 0;
}
JNIEXPORT jlong JNICALL SP(nPlay)(JNIEnv *env, jobject thiz, jlong h) { if (!P(h)) return -1; P(h)->playing = 1; return 0; }
JNIEXPORT jint JNICALL SP(nStop)(JNIEnv *env, jobject thiz, jlong h) { if (!P(h)) return -1; P(h)->playing = 0; return 0; }
JNIEXPORT jint JNICALL SP(nReset)(JNIEnv *env, jobject thiz, jlong h) { if (!P(h)) return -1; P(h)->last_len = 0; return 0; }
JNIEXPORT jint JNICALL SP(nFlush)(JNIEnv *env, jobject thiz, jlong h) { return P(h) ? 0 : -1; }
JNIEXPORT jint JNICALL SP(nAttachSurface)(JNIEnv *env, jobject thiz, jlong h, jobject s) { return P(h) ? 0 : -1; }
JNIEXPORT jint JNICALL SP(nDetachSurface)(JNIEnv *env, jobject thiz, jlong h) { return P(h) ? 0 : -1; }
JNIEXPORT jint JNICALL SP(nSetRate)(JNIEnv *env, jobject thiz, jlong h, jfloat rate) { if (!P(h)) return -1; P(h)->rate = rate; return 0; }
JNIEXPORT jint JNICALL SP(nSnapshot)(JNIEnv *env, jobject thiz, jlong h, jstring uri) { return player_snapshot(env, thiz, h, uri); }
JNIEXPORT jint JNICALL SP(nStartRecord)(JNIEnv *env, jobject thiz, jlong h, jstring uri, jint w, jint hh) { return player_start_record(env, h, uri); }
JNIEXPORT jint JNICALL SP(nStopRecord)(JNIEnv *env, jobject thiz, jlong h) { return player_stop_record(h); }

/* ---- MediaMuxer: the packets it is given go to its file in order ---- */

JNIEXPORT jlong JNICALL Java_com_belvivik_media_MediaMuxer_nOpen(JNIEnv *env, jobject thiz, jstring filename) {
    char *path = str(env, filename);
    FILE *f = fopen(path, "wb");
    free(path);
    return (jlong) (intptr_t) f;
}

static jint mux_write(JNIEnv *env, jlong h, jbyteArray data) {
    FILE *f = (FILE *) (intptr_t) h;
    if (!f) return -1;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    size_t w = fwrite(b, 1, n, f);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return w == (size_t) n ? 0 : -3;
}

JNIEXPORT jint JNICALL Java_com_belvivik_media_MediaMuxer_nWriteVideoPacket(JNIEnv *env, jobject thiz, jlong h, jbyteArray data, jint w, jint hh, jlong d) {
    return mux_write(env, h, data);
}
JNIEXPORT jint JNICALL Java_com_belvivik_media_MediaMuxer_nWriteAudioPacket(JNIEnv *env, jobject thiz, jlong h, jbyteArray data, jlong d) {
    return mux_write(env, h, data);
}
JNIEXPORT jint JNICALL Java_com_belvivik_media_MediaMuxer_nClose(JNIEnv *env, jobject thiz, jlong h) {
    FILE *f = (FILE *) (intptr_t) h;
    if (!f) return -1;
    return fclose(f) == 0 ? 0 : -3;
}

/* ---- Muxer: video then audio into one file ---- */

JNIEXPORT jint JNICALL Java_com_belvivik_media_Muxer_nMux(JNIEnv *env, jobject thiz, jstring audio, jstring video, jstring out) {
    char *a = str(env, audio), *v = str(env, video), *o = str(env, out);
    int r = copy_file(v, o, "wb");
    if (r == 0) r = copy_file(a, o, "ab");
    free(a); free(v); free(o);
    return r;
}

/* ---- MediaUtil ---- */

#define MU(name) Java_com_belvivik_media_MediaUtil_##name

JNIEXPORT jbyteArray JNICALL MU(nConvertRGBAToYUV)(JNIEnv *env, jobject thiz, jint w, jint h, jbyteArray rgba) {
    jsize need = w * h * 4, out_size = w * h * 3 / 2;
    jbyteArray out = (*env)->NewByteArray(env, out_size);
    if ((*env)->GetArrayLength(env, rgba) < need || w <= 0 || h <= 0) return out;
    unsigned char *in = (unsigned char *) (*env)->GetByteArrayElements(env, rgba, NULL);
    unsigned char *yuv = malloc(out_size);
    unsigned char *u = yuv + w * h, *v = u + (w / 2) * (h / 2);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            unsigned char *px = in + 4 * (y * w + x);
            int r = px[0], g = px[1], b = px[2];
            yuv[y * w + x] = (unsigned char) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            if (!(y & 1) && !(x & 1) && x / 2 < w / 2 && y / 2 < h / 2) {
                u[(y / 2) * (w / 2) + x / 2] = (unsigned char) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                v[(y / 2) * (w / 2) + x / 2] = (unsigned char) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, rgba, (jbyte *) in, JNI_ABORT);
    (*env)->SetByteArrayRegion(env, out, 0, out_size, (jbyte *) yuv);
    free(yuv);
    return out;
}

JNIEXPORT jint JNICALL MU(nTranscode)(JNIEnv *env, jobject thiz, jstring in, jstring out) { return copy_jfiles(env, in, out); }

JNIEXPORT jint JNICALL MU(nMergeVideos)(JNIEnv *env, jobject thiz, jobjectArray inputs, jstring output) {
    char *o = str(env, output);
    int r = write_bytes(o, "", 0);
    for (jsize i = 0; r == 0 && i < (*env)->GetArrayLength(env, inputs); i++) {
        char *in = str(env, (jstring) (*env)->GetObjectArrayElement(env, inputs, i));
        r = copy_file(in, o, "ab");
        free(in);
    }
    free(o);
    return r;
}

JNIEXPORT jint JNICALL MU(nRegisterLogCallback)(JNIEnv *env, jobject thiz, jstring path) { return 0; }

JNIEXPORT jint JNICALL MU(nRemux)(JNIEnv *env, jobject thiz, jstring in, jstring cookie, jstring out, jstring format) {
    return copy_jfiles(env, in, out);
}

/* ---- AudioUtil: conversions keep the bytes as they are ---- */

#define AU(name) Java_com_belvivik_media_AudioUtil_##name
JNIEXPORT jint JNICALL AU(nOgg2wav)(JNIEnv *env, jobject thiz, jstring in, jstring out) { return copy_jfiles(env, in, out); }
JNIEXPORT jint JNICALL AU(nWav2ogg)(JNIEnv *env, jobject thiz, jstring in, jstring out) { return copy_jfiles(env, in, out); }
JNIEXPORT jint JNICALL AU(nWav2alaw)(JNIEnv *env, jobject thiz, jstring in, jstring out) { return copy_jfiles(env, in, out); }
JNIEXPORT jint JNICALL AU(nConvertToB0210Ringtone)(JNIEnv *env, jobject thiz, jstring in, jstring out) { return copy_jfiles(env, in, out); }

/* ---- AudioFilter: the effect is kept, the audio passes through ---- */

typedef struct { int effect; } filter_t;

JNIEXPORT jint JNICALL Java_com_belvivik_media_AudioFilter_00024Companion_nProcessFile(JNIEnv *env, jobject thiz, jstring in, jstring out, jint effect) {
    return copy_jfiles(env, in, out);
}
JNIEXPORT jlong JNICALL Java_com_belvivik_media_AudioFilter_nCreate(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(filter_t));
}
JNIEXPORT jint JNICALL Java_com_belvivik_media_AudioFilter_nSetEffect(JNIEnv *env, jobject thiz, jlong h, jint effect) {
    filter_t *f = (filter_t *) (intptr_t) h;
    if (!f) return -1;
    f->effect = effect;
    return 0;
}
JNIEXPORT void JNICALL Java_com_belvivik_media_AudioFilter_nRelease(JNIEnv *env, jobject thiz, jlong h) {
    free((filter_t *) (intptr_t) h);
}
JNIEXPORT jint JNICALL Java_com_belvivik_media_AudioFilter_nProcess(JNIEnv *env, jobject thiz, jlong h, jbyteArray data) {
    if (!h) return -1;
    call(env, thiz, "onData", "([B)V", data);
    return 0;
}
