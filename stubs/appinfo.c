/* Stand-in for the native library appinfo (WeChatAppInfo): it holds no secret and returns an
 * empty string, which WeChatAppInfo's callers treat as "no app id". */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_tencent_tws_phoneside_business_WeChatAppInfo_getAppIDFromNative(JNIEnv *env, jclass cls, jobject ctx) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_tencent_tws_phoneside_business_WeChatAppInfo_getAppSecretFromNative(JNIEnv *env, jclass cls, jobject ctx) {
    return (*env)->NewStringUTF(env, "");
}
