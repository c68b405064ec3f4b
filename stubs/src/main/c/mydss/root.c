/* Stand-in for the signing SDK's native root check "root" (RootBeerNative): looks for the su binaries
 * it is given and reports how many exist (0 on this machine: not rooted). */
#include <jni.h>
#include <unistd.h>

static int debug_messages = 0;

JNIEXPORT jint JNICALL Java_ru_zaltevio_mydss_sdk_v2_RootBeerNative_setLogDebugMessages(JNIEnv *env, jobject self, jboolean debug) {
    debug_messages = debug ? 1 : 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_ru_zaltevio_mydss_sdk_v2_RootBeerNative_checkForRoot(JNIEnv *env, jobject self, jobjectArray paths) {
    if (!paths) return 0;
    jsize n = (*env)->GetArrayLength(env, paths);
    int found = 0;
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, paths, i);
        if (!s) continue;
        const char *p = (*env)->GetStringUTFChars(env, s, NULL);
        if (p && access(p, F_OK) == 0) found++;
        if (p) (*env)->ReleaseStringUTFChars(env, s, p);
    }
    return found;
}
