/*
 * Stand-in for the native library "mylib" that MainApplication loads (System.loadLibrary), whose
 * binary is not in the sources. The real library hands MainApplication its backend addresses in
 * encoded form; this stand-in hides nothing and holds no address: each function answers null,
 * so MainApplication's load*Url methods fail to decode and keep their base URL.
 */
#include <jni.h>

#define MAINAPP(name) Java_com_syvino_gstbilling_invoicemaker_billingbuddy_MainApplication_##name

JNIEXPORT jstring JNICALL MAINAPP(GetSomething)(JNIEnv *env, jclass cls) { return NULL; }

JNIEXPORT jstring JNICALL MAINAPP(LetMeIn)(JNIEnv *env, jclass cls) { return NULL; }

JNIEXPORT jstring JNICALL MAINAPP(HowTo)(JNIEnv *env, jclass cls) { return NULL; }

JNIEXPORT jstring JNICALL MAINAPP(MetaLog)(JNIEnv *env, jclass cls) { return NULL; }

JNIEXPORT jstring JNICALL MAINAPP(CreateLog)(JNIEnv *env, jclass cls) { return NULL; }

JNIEXPORT jstring JNICALL MAINAPP(OnOff)(JNIEnv *env, jclass cls) { return NULL; }
