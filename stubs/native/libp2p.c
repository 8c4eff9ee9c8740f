/*
 * Stand-in for the camera P2P SDK behind com.belvivik.p2p.WKP2PConnection's native methods
 * (System.loadLibrary("p2p")). It carries the session bytes over TCP to the stand-in device
 * (stubs/server, stubs.device.StandInDevice), whose address is read from the Java system
 * properties p2p.device.host (default 127.0.0.1) and p2p.device.port (default 32110).
 *
 * As the SDK does, initialize() checks the init string the app passes ("InitString" in its JSON
 * config): until a well-formed one has been given, connect() fails with -1 (not initialized) or
 * -21 (invalid licence). Return codes follow the PPCS codes in P2PException.kt.
 *
 * Link to the device: "HELLO <did[:dsk]> <server>\n", answered by "OK <transport>\n" or
 * "ERR <code>\n"; after that the frames of the app go through unchanged. The PPCS names of the same
 * SDK (the legacy link's PPCS_APIs stand-in) share this init state.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>
#include <fcntl.h>

#define MAX_SESSIONS 64
#define READ_WAIT_MS 200
#define CONNECT_WAIT_MS 5000

#define ERR_NOT_INITIALIZED -1
#define ERR_TIMEOUT -3
#define ERR_INVALID_ID -4
#define ERR_DEVICE_NOT_ONLINE -6
#define ERR_RESOLVE_NAME_FAILED -7
#define ERR_INVALID_SESSION_HANDLE -11
#define ERR_SESSION_CLOSED_REMOTE -12
#define ERR_USER_CONNECT_BREAK -19
#define ERR_INVALID_API_LICENSE -21

typedef struct { int fd; int mode; } session_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static session_t sessions[MAX_SESSIONS];
static int init_state = ERR_NOT_INITIALIZED;
static volatile int break_generation = 0;
static char log_path[512];

static void p2p_log(const char *fmt, const char *a, int b) {
    if (!log_path[0]) return;
    FILE *f = fopen(log_path, "a");
    if (!f) return;
    fprintf(f, "[%ld] ", (long) time(NULL));
    fprintf(f, fmt, a, b);
    fputc('\n', f);
    fclose(f);
}

/* The value of "key" in a flat JSON object, copied into out; 0 when absent. */
static int json_string(const char *json, const char *key, char *out, size_t size) {
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    const char *p = strstr(json, pattern);
    if (!p) return 0;
    p = strchr(p + strlen(pattern), ':');
    if (!p) return 0;
    p = strchr(p, '"');
    if (!p) return 0;
    p++;
    size_t n = 0;
    while (*p && *p != '"' && n + 1 < size) {
        if (*p == '\\' && p[1]) p++;
        out[n++] = *p++;
    }
    out[n] = 0;
    return *p == '"';
}

/* An init string is an even-length run of the letters A..P, optionally ":" and a key of letters
 * and digits. */
static int init_string_valid(const char *s) {
    const char *colon = strchr(s, ':');
    size_t n = colon ? (size_t) (colon - s) : strlen(s);
    if (n < 32 || n % 2) return 0;
    for (size_t i = 0; i < n; i++) if (s[i] < 'A' || s[i] > 'P') return 0;
    if (colon) {
        const char *k = colon + 1;
        size_t kn = strlen(k);
        if (kn == 0 || kn > 32) return 0;
        for (size_t i = 0; i < kn; i++) {
            char c = k[i];
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) return 0;
        }
    }
    return 1;
}

/* System.getProperty(name, def) into out. */
static void property(JNIEnv *env, const char *name, const char *def, char *out, size_t size) {
    snprintf(out, size, "%s", def);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (!system) { (*env)->ExceptionClear(env); return; }
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring jname = (*env)->NewStringUTF(env, name);
    jstring jdef = (*env)->NewStringUTF(env, def);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, jname, jdef);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return; }
    if (value) {
        const char *v = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, size, "%s", v);
        (*env)->ReleaseStringUTFChars(env, value, v);
    }
}

/* Opens a TCP link to the stand-in device; a negative PPCS code on failure. */
static int open_link(JNIEnv *env, int generation, struct sockaddr_in *local) {
    char host[256], port[16];
    property(env, "p2p.device.host", "127.0.0.1", host, sizeof host);
    property(env, "p2p.device.port", "32110", port, sizeof port);
    struct addrinfo hints = {0}, *res = NULL;
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0 || !res) return ERR_RESOLVE_NAME_FAILED;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) { freeaddrinfo(res); return ERR_DEVICE_NOT_ONLINE; }
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
    int rc = connect(fd, res->ai_addr, res->ai_addrlen);
    freeaddrinfo(res);
    if (rc < 0 && errno != EINPROGRESS) { close(fd); return ERR_DEVICE_NOT_ONLINE; }
    for (int waited = 0; rc < 0; waited += 100) {
        if (break_generation != generation) { close(fd); return ERR_USER_CONNECT_BREAK; }
        if (waited >= CONNECT_WAIT_MS) { close(fd); return ERR_DEVICE_NOT_ONLINE; }
        struct pollfd p = {fd, POLLOUT, 0};
        if (poll(&p, 1, 100) > 0) {
            int err = 0;
            socklen_t len = sizeof err;
            getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len);
            if (err) { close(fd); return ERR_DEVICE_NOT_ONLINE; }
            rc = 0;
        }
    }
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);
    if (local) {
        socklen_t len = sizeof *local;
        getsockname(fd, (struct sockaddr *) local, &len);
    }
    return fd;
}

/* One line from the device, waiting up to CONNECT_WAIT_MS; 0 on success. */
static int read_line(int fd, char *out, size_t size, int generation) {
    size_t n = 0;
    for (int waited = 0; n + 1 < size;) {
        if (break_generation != generation) return ERR_USER_CONNECT_BREAK;
        struct pollfd p = {fd, POLLIN, 0};
        int r = poll(&p, 1, 100);
        if (r == 0) {
            waited += 100;
            if (waited >= CONNECT_WAIT_MS) return ERR_DEVICE_NOT_ONLINE;
            continue;
        }
        char c;
        if (recv(fd, &c, 1, 0) != 1) return ERR_DEVICE_NOT_ONLINE;
        if (c == '\n') break;
        out[n++] = c;
    }
    out[n] = 0;
    return 0;
}

static session_t *session(int handle) {
    if (handle < 1 || handle > MAX_SESSIONS || sessions[handle - 1].fd <= 0) return NULL;
    return &sessions[handle - 1];
}

JNIEXPORT void JNICALL
Java_com_belvivik_p2p_WKP2PConnection_00024Companion_initialize(JNIEnv *env, jobject thiz, jstring config) {
    const char *json = (*env)->GetStringUTFChars(env, config, NULL);
    char init[1024], path[512];
    pthread_mutex_lock(&lock);
    if (init_state != 0) {
        init_state = json_string(json, "InitString", init, sizeof init) && init_string_valid(init)
                     ? 0 : ERR_INVALID_API_LICENSE;
        log_path[0] = 0;
        if (json_string(json, "APILogFile", path, sizeof path)) snprintf(log_path, sizeof log_path, "%s", path);
        p2p_log("initialize: %s %d", "", init_state);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, config, json);
}

JNIEXPORT jint JNICALL
Java_com_belvivik_p2p_WKP2PConnection_00024Companion_connect(JNIEnv *env, jobject thiz, jstring jdid, jstring jserver) {
    if (init_state != 0) return init_state;
    const char *did = (*env)->GetStringUTFChars(env, jdid, NULL);
    const char *server = (*env)->GetStringUTFChars(env, jserver, NULL);
    int generation = break_generation;
    int result;
    if (!did[0] || strchr(did, ' ')) {
        result = ERR_INVALID_ID;
    } else {
        result = open_link(env, generation, NULL);
        if (result >= 0) {
            int fd = result;
            char line[128];
            dprintf(fd, "HELLO %s %s\n", did, server[0] ? server : "-");
            result = read_line(fd, line, sizeof line, generation);
            int mode = 0, code = 0;
            if (result == 0 && sscanf(line, "OK %d", &mode) == 1) {
                pthread_mutex_lock(&lock);
                result = ERR_DEVICE_NOT_ONLINE;
                for (int i = 0; i < MAX_SESSIONS; i++) {
                    if (sessions[i].fd <= 0) {
                        sessions[i].fd = fd;
                        sessions[i].mode = mode;
                        result = i + 1;
                        break;
                    }
                }
                pthread_mutex_unlock(&lock);
            } else if (result == 0) {
                result = sscanf(line, "ERR %d", &code) == 1 && code < 0 ? code : ERR_DEVICE_NOT_ONLINE;
            }
            if (result <= 0) close(fd);
        }
    }
    p2p_log("connect %s: %d", did, result);
    (*env)->ReleaseStringUTFChars(env, jdid, did);
    (*env)->ReleaseStringUTFChars(env, jserver, server);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_belvivik_p2p_WKP2PConnection_00024Companion_close(JNIEnv *env, jobject thiz, jint handle) {
    pthread_mutex_lock(&lock);
    session_t *s = session(handle);
    int result = ERR_INVALID_SESSION_HANDLE;
    if (s) {
        shutdown(s->fd, SHUT_RDWR);
        close(s->fd);
        s->fd = 0;
        result = 0;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_belvivik_p2p_WKP2PConnection_00024Companion_write(JNIEnv *env, jobject thiz, jint handle, jbyteArray buffer) {
    pthread_mutex_lock(&lock);
    session_t *s = session(handle);
    int fd = s ? s->fd : -1;
    pthread_mutex_unlock(&lock);
    if (fd < 0) return ERR_INVALID_SESSION_HANDLE;
    jsize n = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    jsize sent = 0;
    while (sent < n) {
        ssize_t w = send(fd, bytes + sent, n - sent, MSG_NOSIGNAL);
        if (w <= 0) break;
        sent += w;
    }
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return sent == n ? sent : ERR_SESSION_CLOSED_REMOTE;
}

JNIEXPORT jint JNICALL
Java_com_belvivik_p2p_WKP2PConnection_00024Companion_read(JNIEnv *env, jobject thiz, jint handle, jbyteArray buffer) {
    pthread_mutex_lock(&lock);
    session_t *s = session(handle);
    int fd = s ? s->fd : -1;
    pthread_mutex_unlock(&lock);
    if (fd < 0) return ERR_INVALID_SESSION_HANDLE;
    struct pollfd p = {fd, POLLIN, 0};
    int r = poll(&p, 1, READ_WAIT_MS);
    if (r == 0) return ERR_TIMEOUT;
    if (r < 0) return ERR_SESSION_CLOSED_REMOTE;
    jsize size = (*env)->GetArrayLength(env, buffer);
    char tmp[4096];
    ssize_t got = recv(fd, tmp, size < (jsize) sizeof tmp ? size : (jsize) sizeof tmp, 0);
    if (got <= 0) return ERR_SESSION_CLOSED_REMOTE;
    (*env)->SetByteArrayRegion(env, buffer, 0, (jsize) got, (jbyte *) tmp);
    return (jint) got;
}

JNIEXPORT jint JNICALL
Java_com_belvivik_p2p_WKP2PConnection_00024Companion_connectBreak(JNIEnv *env, jobject thiz) {
    break_generation++;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_belvivik_p2p_WKP2PConnection_00024Companion_getTransportType(JNIEnv *env, jobject thiz, jint handle) {
    pthread_mutex_lock(&lock);
    session_t *s = session(handle);
    int mode = s ? s->mode : ERR_INVALID_SESSION_HANDLE;
    pthread_mutex_unlock(&lock);
    return mode;
}

/* Network check as the SDK's: can the device's side be reached, and from which address. */
JNIEXPORT jobject JNICALL
Java_com_belvivik_p2p_WKP2PConnection_00024Companion_getNetworkInfo(JNIEnv *env, jobject thiz, jstring did) {
    struct sockaddr_in local = {0};
    int fd = open_link(env, break_generation, &local);
    int reached = fd >= 0;
    if (reached) close(fd);
    char ip[INET_ADDRSTRLEN] = "";
    if (reached) inet_ntop(AF_INET, &local.sin_addr, ip, sizeof ip);
    jclass cls = (*env)->FindClass(env, "com/belvivik/p2p/P2PNetworkInfo");
    if (!cls) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(IIIILjava/lang/String;Ljava/lang/String;)V");
    jstring lan = (*env)->NewStringUTF(env, ip);
    jstring wan = (*env)->NewStringUTF(env, ip);
    return (*env)->NewObject(env, cls, ctor, reached, fd != ERR_RESOLVE_NAME_FAILED, reached, 0, lan, wan);
}

/* The same SDK under its PPCS names (stubs/android/com/p2p/pppp_api/PPCS_APIs.java): the raw init
 * string, and the state every connect checks. */
JNIEXPORT jint JNICALL
Java_com_p2p_pppp_1api_PPCS_1APIs_PPCS_1Initialize(JNIEnv *env, jclass cls, jbyteArray parameter) {
    char init[1024];
    jsize n = (*env)->GetArrayLength(env, parameter);
    if (n >= (jsize) sizeof init) n = sizeof init - 1;
    (*env)->GetByteArrayRegion(env, parameter, 0, n, (jbyte *) init);
    init[n] = 0;
    pthread_mutex_lock(&lock);
    int result = -2; /* already initialized */
    if (init_state != 0) result = init_state = init_string_valid(init) ? 0 : ERR_INVALID_API_LICENSE;
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_p2p_pppp_1api_PPCS_1APIs_PPCS_1State(JNIEnv *env, jclass cls) {
    return init_state;
}
