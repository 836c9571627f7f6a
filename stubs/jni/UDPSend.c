/*
 * Stand-in for the outside native library UDPSend (libUDPSend.so) behind
 * com.quatetec.wifi.UDPSendAudio: one UDP socket with a destination; SendData sends the first
 * len bytes of the array as one datagram and returns the bytes sent, or -1.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

static int fd = -1;
static struct sockaddr_in dest;

JNIEXPORT void JNICALL Java_com_quatetec_wifi_UDPSendAudio_NewSocket(JNIEnv *env, jclass cls, jstring ip, jint port) {
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    if (fd >= 0) close(fd);
    fd = socket(AF_INET, SOCK_DGRAM, 0);
    memset(&dest, 0, sizeof dest);
    dest.sin_family = AF_INET;
    dest.sin_port = htons((unsigned short) port);
    if (inet_pton(AF_INET, host, &dest.sin_addr) != 1 && fd >= 0) {
        close(fd);
        fd = -1;
    }
    (*env)->ReleaseStringUTFChars(env, ip, host);
}

JNIEXPORT jint JNICALL Java_com_quatetec_wifi_UDPSendAudio_SendData(JNIEnv *env, jclass cls, jbyteArray buffer, jint len) {
    jsize n = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes;
    ssize_t sent;
    if (fd < 0) return -1;
    if (len < n) n = len;
    if (n < 0) return -1;
    bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    sent = sendto(fd, bytes, (size_t) n, 0, (struct sockaddr *) &dest, sizeof dest);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return (jint) sent;
}

JNIEXPORT void JNICALL Java_com_quatetec_wifi_UDPSendAudio_CloseSocket(JNIEnv *env, jclass cls) {
    if (fd >= 0) close(fd);
    fd = -1;
}
