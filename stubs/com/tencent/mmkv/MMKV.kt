/*
 * Stand-in for com.tencent:mmkv. The real library's native part is built for Android and can't
 * load on this JVM, so only the member that the app calls is here: initialize makes the storage
 * root folder under the app's files folder and returns its path.
 */
package com.tencent.mmkv

import android.content.Context
import java.io.File

class MMKV {
    companion object {
        @JvmStatic
        fun initialize(context: Context): String {
            // Unlike the library, loads no native code.
            val root = File(context.filesDir, "mmkv")
            root.mkdirs()
            return root.absolutePath
        }
    }
}
