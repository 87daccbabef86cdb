/*
 * Stand-in for the missing native library "orz" (liborz), which holds OrzManager.testJ.
 * The real library is not available; this one answers an empty string, so the adup
 * check (testJ against SignatureUtil.buildMd5Token) never passes.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_mobi_melvono_base_OrzManager_testJ(JNIEnv *env, jclass cls, jobject context)
{
    (void) cls;
    (void) context;
    return (*env)->NewStringUTF(env, "");
}
