/*
 * Stand-in for the engine's native side (libappJni): the three native methods of
 * com.weltaria.common.UserAppEnv, built for this machine by the Maven build.
 * - jniCall("2", ...): app init; the stand-in has no native state to set up, so it returns null.
 * - jniCall("3", data): pay-query data; handed back unchanged (the pay server stand-in reads it plain).
 * - other functions: null.
 * - sendDataByDbtClient / sendAndRecvByDbtClient: there is no DBT client peer here, so false / "".
 */
#include <jni.h>
#include <string.h>

JNIEXPORT jobject JNICALL
Java_com_weltaria_common_UserAppEnv_jniCall(JNIEnv *env, jobject thiz, jstring func, jobject arg)
{
    const char *name;
    jobject ret = NULL;

    if (func == NULL) {
        return NULL;
    }
    name = (*env)->GetStringUTFChars(env, func, NULL);
    if (name == NULL) {
        return NULL;
    }
    if (strcmp(name, "3") == 0) {
        ret = arg;
    }
    (*env)->ReleaseStringUTFChars(env, func, name);
    return ret;
}

JNIEXPORT jboolean JNICALL
Java_com_weltaria_common_UserAppEnv_sendDataByDbtClient(JNIEnv *env, jobject thiz, jstring recverName,
                                                         jstring key, jstring val, jint cmd)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_weltaria_common_UserAppEnv_sendAndRecvByDbtClient(JNIEnv *env, jobject thiz, jstring recverName,
                                                            jstring key, jstring val, jint cmd)
{
    return (*env)->NewStringUTF(env, "");
}
