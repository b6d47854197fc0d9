package com.privenex.parent.utils;

/**
 * JNI工具
 */
public class Jni {


    // Loads the 'native-lib' library when this class is initialized.
    static {
        // The library loads once, on first use of Jni. If it is missing, that first use throws
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }


    /**
     * 获取JNI中的字符串
     */
    public native String stringFromJNI();
}
