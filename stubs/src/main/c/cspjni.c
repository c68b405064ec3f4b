/* Stand-in for the CSP's JNI bridge libcspjni: touch events of the bio-random dialog go to the CSP's entropy pool. */
#include <jni.h>
#include <string.h>

static jlong events = 0;

/* CSPBio.onTouchEvent(x, y, timestamp): mixes the event into the CSP pool, returns the events gathered. */
JNIEXPORT jlong JNICALL Java_ru_ZalteVio_JCSP_tools_common_window_CSPBio_onTouchEvent(
    JNIEnv *env, jclass cls, jint x, jint y, jlong timestamp)
{
    jclass capi = (*env)->FindClass(env, "ru/ZalteVio/JCSP/MSCAPI/CAPI");
    if (capi == NULL)
        return -1;
    jmethodID add = (*env)->GetStaticMethodID(env, capi, "addEntropy", "(IIJ)J");
    if (add == NULL)
        return -1;
    events = (*env)->CallStaticLongMethod(env, capi, add, x, y, timestamp);
    return events;
}

/* CSPJniBio.free(): forgets the gathered event count. */
JNIEXPORT void JNICALL Java_ru_ZalteVio_JCSP_support_CSPJniBio_free(JNIEnv *env, jclass cls)
{
    events = 0;
}
