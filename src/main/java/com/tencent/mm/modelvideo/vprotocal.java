/*
 * Java binding for native video routines; each method runs in a native library, which the
 * constructor loads, so native calls go through an instance.
 */
package com.tencent.mm.modelvideo;

public class vprotocal {
    public native int GetNowFrameCnt();

    public native int cancel();

    public native int compress(int intParam1, int intParam2, int intParam3, int intParam4, int intParam5, int intParam6, int intParam7, int intParam8, String stringParam1, String stringParam2, int intParam9, String stringParam3);

    public native int pack(String stringParam1, String stringParam2, String stringParam3, int intParam);

    public vprotocal() {
        // Loads the native library that implements the methods above.
        try {
            System.loadLibrary("vprotocal");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
