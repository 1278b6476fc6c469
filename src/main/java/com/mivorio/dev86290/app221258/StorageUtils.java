/*
 * Single static check on the external storage state.
 */
package com.mivorio.dev86290.app221258;

import android.os.Environment;

final class StorageUtils {
    /** True when external storage is mounted read-write, so downloads can be written and deleted. */
    static boolean isStorageAvailable() {
        // A read-only mount (MEDIA_MOUNTED_READ_ONLY) or no storage at all gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
