/*
 * Declares four native entry points; calling any of them before that library loads throws
 * UnsatisfiedLinkError.
 */
package com.velbedor;

/**
 * Calls into the game's native library, loaded by Game's static block.
 */
public class Utils {

    public static native void nativeSetJniClassName(String className);

    public static native void nativeSetYvPath(String path);

    public static native void nativeGetVerFromDB(int version);

    public static native void nativePauseMusic();
}
