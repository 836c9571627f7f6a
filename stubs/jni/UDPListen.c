/*
 * Stand-in for the outside native library UDPListen (libUDPListen.so) behind
 * com.quatetec.wifi.UDPGetImage: one UDP socket bound to a port; ReadData receives a datagram
 * into the array and returns its length, 0 when none came within 500 ms, -1 on an error.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <errno.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>

static int fd = -1;

JNIEXPORT void JNICALL Java_com_quatetec_wifi_UDPGetImage_NewSocket(JNIEnv *env, jclass cls, jint port) {
    struct sockaddr_in addr;
    struct timeval tv = {0, 500000};
    int on = 1;
    if (fd >= 0) close(fd);
    fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0) return;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &on, sizeof on);
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    addr.sin_port = htons((unsigned short) port);
    if (bind(fd, (struct sockaddr *) &addr, sizeof addr) < 0) {
        close(fd);
        fd = -1;
    }
}

JNIEXPORT jint JNICALL Java_com_quatetec_wifi_UDPGetImage_ReadData(JNIEnv *env, jclass cls, jbyteArray data) {
    jsize len = (*env)->GetArrayLength(env, data);
    char buf[65536];
    ssize_t n;
    if (fd < 0) return -1;
    n = recv(fd, buf, len < (jsize) sizeof buf ? (size_t) len : sizeof buf, 0);
    if (n < 0) return (errno == EAGAIN || errno == EWOULDBLOCK) ? 0 : -1;
    (*env)->SetByteArrayRegion(env, data, 0, (jsize) n, (const jbyte *) buf);
    return (jint) n;
}

JNIEXPORT void JNICALL Java_com_quatetec_wifi_UDPGetImage_CloseSocket(JNIEnv *env, jclass cls) {
    if (fd >= 0) close(fd);
    fd = -1;
}
