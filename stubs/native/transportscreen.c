/*
 * Stand-in for libtransportscreen, the live SDK's native streaming core (not public).
 *
 * It keeps one session per handle, resolves the publish URL's host through DnsProxy.getHostByName,
 * connects over TCP when started and sends each presented frame there. The stream it sends:
 * one line "PUBLISH <stream key> <width> <height> <fps> <bitrate>\n", then for each frame a 4-byte
 * big-endian length and the frame's bytes. The publish URL is scheme://host[:port]/.../<stream key>
 * (port 1935 when none). Events go back through GameLiveSessionImpl.postEventFromNative with the
 * codes of GameLiveEvent. The microphone is only a state: no sound is captured.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

/* GameLiveEvent */
#define EVENT_AUDIO_MODE_CHANGED 4
#define EVENT_NET_CONNECTED 6
#define EVENT_NET_DISCONNECTED 7
#define EVENT_NET_CONNECTTING 8
#define EVENT_PUBLISH_STREAM_CREATED 9
#define EVENT_PUBLISH_RESULT 16

/* EVENT_PUBLISH_RESULT codes */
#define ERR_BAD_URL 1
#define ERR_RESOLVE 2
#define ERR_CONNECT 3

typedef struct {
    jobject self;              /* the GameLiveSessionImpl */
    pthread_mutex_t lock;
    int width, height, bitrate, fps;
    char url[1024];
    int fd;                    /* -1 while not connected */
    int mic_open;
} session_t;

static jmethodID post_event;
static jclass dns_class;
static jmethodID get_host_by_name;
static jobject app_context;

static void post(JNIEnv *env, session_t *s, int event, int arg1) {
    (*env)->CallVoidMethod(env, s->self, post_event, event, arg1, 0, NULL);
}

/* Splits url into host, port and stream key; 0 on success. */
static int parse_url(const char *url, char *host, size_t host_len, int *port, const char **key) {
    const char *p = strstr(url, "://");
    p = p ? p + 3 : url;
    size_t n = strcspn(p, ":/");
    if (n == 0 || n >= host_len) return -1;
    memcpy(host, p, n);
    host[n] = 0;
    *port = p[n] == ':' ? atoi(p + n + 1) : 1935;
    *key = strrchr(p, '/');
    if (*key == NULL || (*key)[1] == 0 || *port <= 0) return -1;
    (*key)++;
    return 0;
}

/* Asks DnsProxy for host's addresses ("success|ip1,ip2,|source" or "fail|code") into buf. */
static int resolve(JNIEnv *env, const char *host, char *buf, size_t len) {
    jstring jhost = (*env)->NewStringUTF(env, host);
    jbyteArray r = (*env)->CallStaticObjectMethod(env, dns_class, get_host_by_name, jhost, (jlong) 0, (jint) 0);
    (*env)->DeleteLocalRef(env, jhost);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    if (r == NULL) return -1;
    jsize n = (*env)->GetArrayLength(env, r);
    if ((size_t) n >= len) n = (jsize) len - 1;
    (*env)->GetByteArrayRegion(env, r, 0, n, (jbyte *) buf);
    buf[n] = 0;
    (*env)->DeleteLocalRef(env, r);
    return strncmp(buf, "success|", 8) == 0 ? 0 : -1;
}

static int connect_to(const char *ip, int port) {
    struct sockaddr_storage addr;
    socklen_t addr_len;
    memset(&addr, 0, sizeof addr);
    struct sockaddr_in *v4 = (struct sockaddr_in *) &addr;
    struct sockaddr_in6 *v6 = (struct sockaddr_in6 *) &addr;
    if (inet_pton(AF_INET, ip, &v4->sin_addr) == 1) {
        v4->sin_family = AF_INET;
        v4->sin_port = htons(port);
        addr_len = sizeof *v4;
    } else if (inet_pton(AF_INET6, ip, &v6->sin6_addr) == 1) {
        v6->sin6_family = AF_INET6;
        v6->sin6_port = htons(port);
        addr_len = sizeof *v6;
    } else {
        return -1;
    }
    int fd = socket(addr.ss_family, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    struct timeval timeout = {5, 0};  /* bounds connect and each send */
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
    if (connect(fd, (struct sockaddr *) &addr, addr_len) != 0) {
        close(fd);
        return -1;
    }
    return fd;
}

static int send_all(int fd, const void *data, size_t len) {
    const char *p = data;
    while (len > 0) {
        ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
        if (n < 0 && errno == EINTR) continue;
        if (n <= 0) return -1;
        p += n;
        len -= (size_t) n;
    }
    return 0;
}

/* Connects and sends the stream's header; the fd, or -1 with the EVENT_PUBLISH_RESULT code in *err. */
static int open_stream(JNIEnv *env, session_t *s, int *err) {
    char host[256], ips[2048], header[1400];
    const char *key;
    int port, fd = -1;
    if (parse_url(s->url, host, sizeof host, &port, &key) != 0) {
        *err = ERR_BAD_URL;
        return -1;
    }
    if (resolve(env, host, ips, sizeof ips) != 0) {
        *err = ERR_RESOLVE;
        return -1;
    }
    char *list = ips + 8, *end = strchr(list, '|'), *save = NULL;
    if (end) *end = 0;
    for (char *ip = strtok_r(list, ",", &save); ip && fd < 0; ip = strtok_r(NULL, ",", &save)) {
        fd = connect_to(ip, port);
    }
    if (fd < 0) {
        *err = ERR_CONNECT;
        return -1;
    }
    int n = snprintf(header, sizeof header, "PUBLISH %s %d %d %d %d\n", key, s->width, s->height, s->fps, s->bitrate);
    if (send_all(fd, header, (size_t) n) != 0) {
        close(fd);
        *err = ERR_CONNECT;
        return -1;
    }
    return fd;
}

/* NativeHelper */

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_util_NativeHelper_native_1init(JNIEnv *env, jclass clazz) {
    /* nothing to set up in the stand-in */
}

/* GameLiveSdk */

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_api_GameLiveSdk_native_1init(JNIEnv *env, jclass clazz, jobject context) {
    if (app_context) (*env)->DeleteGlobalRef(env, app_context);
    app_context = context ? (*env)->NewGlobalRef(env, context) : NULL;
}

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_api_GameLiveSdk_native_1uninit(JNIEnv *env, jclass clazz) {
    if (app_context) (*env)->DeleteGlobalRef(env, app_context);
    app_context = NULL;
}

/* GameLiveSessionImpl */

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_livesession_GameLiveSessionImpl_nativeClassInit(JNIEnv *env, jclass clazz) {
    post_event = (*env)->GetMethodID(env, clazz, "postEventFromNative", "(IIILjava/lang/Object;)V");
    jclass dns = (*env)->FindClass(env, "com/drarorix/gamelivesdk/network/DnsProxy");
    if (dns == NULL) return;
    if (dns_class) (*env)->DeleteGlobalRef(env, dns_class);
    dns_class = (*env)->NewGlobalRef(env, dns);
    get_host_by_name = (*env)->GetStaticMethodID(env, dns, "getHostByName", "(Ljava/lang/String;JI)[B");
}

JNIEXPORT jlong JNICALL Java_com_drarorix_gamelivesdk_livesession_GameLiveSessionImpl_native_1setup(JNIEnv *env, jobject thiz) {
    session_t *s = calloc(1, sizeof *s);
    s->self = (*env)->NewGlobalRef(env, thiz);
    s->fd = -1;
    pthread_mutex_init(&s->lock, NULL);
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_livesession_GameLiveSessionImpl_native_1setVideoEncoderConfig(
        JNIEnv *env, jobject thiz, jint width, jint height, jint bitrate, jint fps, jlong handle) {
    session_t *s = (session_t *) (intptr_t) handle;
    pthread_mutex_lock(&s->lock);
    s->width = width;
    s->height = height;
    s->bitrate = bitrate;
    s->fps = fps;
    pthread_mutex_unlock(&s->lock);
}

static void set_mic(JNIEnv *env, jlong handle, int open) {
    session_t *s = (session_t *) (intptr_t) handle;
    pthread_mutex_lock(&s->lock);
    int changed = s->mic_open != open;
    s->mic_open = open;
    pthread_mutex_unlock(&s->lock);
    if (changed) post(env, s, EVENT_AUDIO_MODE_CHANGED, open);
}

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_livesession_GameLiveSessionImpl_native_1openMic(JNIEnv *env, jobject thiz, jlong handle) {
    set_mic(env, handle, 1);
}

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_livesession_GameLiveSessionImpl_native_1closeMic(JNIEnv *env, jobject thiz, jlong handle) {
    set_mic(env, handle, 0);
}

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_livesession_GameLiveSessionImpl_native_1open(
        JNIEnv *env, jobject thiz, jbyteArray url, jint type, jlong handle) {
    session_t *s = (session_t *) (intptr_t) handle;
    jsize n = (*env)->GetArrayLength(env, url);
    if ((size_t) n >= sizeof s->url) n = sizeof s->url - 1;
    pthread_mutex_lock(&s->lock);
    (*env)->GetByteArrayRegion(env, url, 0, n, (jbyte *) s->url);
    s->url[n] = 0;
    pthread_mutex_unlock(&s->lock);
}

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_livesession_GameLiveSessionImpl_native_1start(
        JNIEnv *env, jobject thiz, jint audio_feature, jlong handle) {
    session_t *s = (session_t *) (intptr_t) handle;
    int err = 0;
    post(env, s, EVENT_NET_CONNECTTING, 0);
    int fd = open_stream(env, s, &err);
    if (fd < 0) {
        post(env, s, EVENT_PUBLISH_RESULT, err);
        return;
    }
    pthread_mutex_lock(&s->lock);
    if (s->fd >= 0) close(s->fd);
    s->fd = fd;
    pthread_mutex_unlock(&s->lock);
    post(env, s, EVENT_NET_CONNECTED, 0);
    post(env, s, EVENT_PUBLISH_STREAM_CREATED, 0);
}

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_livesession_GameLiveSessionImpl_native_1presentVideo(
        JNIEnv *env, jobject thiz, jbyteArray data, jint len, jlong pts, jlong dts, jint flag, jint codec, jlong handle) {
    session_t *s = (session_t *) (intptr_t) handle;
    int failed = 0, error = 0;
    pthread_mutex_lock(&s->lock);
    if (s->fd >= 0 && len > 0) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
        uint32_t size = htonl((uint32_t) len);
        failed = send_all(s->fd, &size, 4) != 0 || send_all(s->fd, bytes, (size_t) len) != 0;
        error = errno;
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
        if (failed) {
            close(s->fd);
            s->fd = -1;
        }
    }
    pthread_mutex_unlock(&s->lock);
    if (failed) post(env, s, EVENT_NET_DISCONNECTED, error);
}

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_livesession_GameLiveSessionImpl_native_1stop(JNIEnv *env, jobject thiz, jlong handle) {
    session_t *s = (session_t *) (intptr_t) handle;
    pthread_mutex_lock(&s->lock);
    int was_connected = s->fd >= 0;
    if (was_connected) close(s->fd);
    s->fd = -1;
    pthread_mutex_unlock(&s->lock);
    if (was_connected) post(env, s, EVENT_NET_DISCONNECTED, 0);
}

JNIEXPORT void JNICALL Java_com_drarorix_gamelivesdk_livesession_GameLiveSessionImpl_native_1destroy(JNIEnv *env, jobject thiz, jlong handle) {
    session_t *s = (session_t *) (intptr_t) handle;
    if (s->fd >= 0) close(s->fd);
    (*env)->DeleteGlobalRef(env, s->self);
    pthread_mutex_destroy(&s->lock);
    free(s);
}
