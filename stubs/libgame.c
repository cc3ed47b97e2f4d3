/*
 * Stand-in for the game's native library "game" (the game's own C++ code, which is not here).
 * It binds the native methods that Game and Utils declare, and each one only prints what it
 * received to standard error, through Java's System.err so that a test can read it.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *text) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID errField = (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;");
    jobject err = (*env)->GetStaticObjectField(env, system, errField);
    jclass printStream = (*env)->GetObjectClass(env, err);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, text));
}

static void sayString(JNIEnv *env, const char *name, jstring value) {
    char line[1024];
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(line, sizeof line, "libgame: %s(%s)", name, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    say(env, line);
}

static void sayInt(JNIEnv *env, const char *name, jint value) {
    char line[256];
    snprintf(line, sizeof line, "libgame: %s(%d)", name, (int) value);
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_velbedor_mud_Game_exitApp(JNIEnv *env, jclass clazz) {
    say(env, "libgame: exitApp()");
}

JNIEXPORT void JNICALL Java_com_velbedor_mud_Game_setFailTag(JNIEnv *env, jclass clazz, jint tag) {
    sayInt(env, "setFailTag", tag);
}

JNIEXPORT void JNICALL Java_com_velbedor_Utils_nativeSetJniClassName(JNIEnv *env, jclass clazz, jstring name) {
    sayString(env, "nativeSetJniClassName", name);
}

JNIEXPORT void JNICALL Java_com_velbedor_Utils_nativeSetYvPath(JNIEnv *env, jclass clazz, jstring path) {
    sayString(env, "nativeSetYvPath", path);
}

JNIEXPORT void JNICALL Java_com_velbedor_Utils_nativeGetVerFromDB(JNIEnv *env, jclass clazz, jint version) {
    sayInt(env, "nativeGetVerFromDB", version);
}

JNIEXPORT void JNICALL Java_com_velbedor_Utils_nativePauseMusic(JNIEnv *env, jclass clazz) {
    say(env, "libgame: nativePauseMusic()");
}
