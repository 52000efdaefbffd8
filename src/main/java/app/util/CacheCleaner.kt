/*
 * Clears and measures the app's internal and external cache directories and formats byte counts
 * for display. The external cache is touched only while external storage reports MEDIA_MOUNTED.
 */
package app.util

import android.content.Context
import android.os.Environment
import com.torbedor.read.welriria.PvLOG
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

object CacheCleaner {
    /**
     * 清除缓存
     */
    fun clearCache(context: Context) {
        // The cache directory itself is deleted too, and the Boolean result is ignored.
        deleteRecursively(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteRecursively(context.getExternalCacheDir())
        }
    }

    /**
     * Deletes children depth first, then the directory; it returns false at the first failed
     * child, leaving later siblings in place, and returns false for a null dir.
     */
    private fun deleteRecursively(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            // list() yields null on an I/O error; the loop is skipped and delete() on a non-empty
            // directory then fails.
            val children = dir.list()
            if (children != null) {
                for (child in children) {
                    val success = deleteRecursively(File(dir, child))
                    if (!success) return false
                }
            }
        }
        return dir?.delete() ?: false
    }

    /**
     * 递归求取目录内文件总大小
     */
    fun getDirSize(file: File?): Long {
        // A plain file or null has no listFiles, so it sums to 0; an exception is logged and the
        // partial sum is returned.
        var dirSize: Long = 0
        try {
            val children = file?.listFiles()
            if (children != null) {
                for (f in children) {
                    dirSize += if (f.isDirectory) {
                        getDirSize(f)
                    } else {
                        f.length()
                    }
                }
            }
        } catch (e: Exception) {
            PvLOG.logThrowable(e)
        }
        return dirSize
    }

    /**
     * 格式化单位
     */
    fun formatSize(size: Long): String {
        var formatSize = ""
        val df: NumberFormat = DecimalFormat("###.0", DecimalFormatSymbols(Locale.US))
        // The division is on Long, so the quotient is truncated before formatting: 1,572,864 bytes
        // gives 1 and "1.0M".
        if (size / (1024 * 1024 * 1024) >= 1) {
            formatSize = df.format(size / (1024 * 1024 * 1024)) + "G"
        } else if (size / (1024 * 1024) >= 1) {
            formatSize = df.format(size / (1024 * 1024)) + "M"
        } else if (size / 1024 >= 1) {
            formatSize = df.format(size / 1024) + "K"
        } else {
            // Sizes under 1024 are shown as a whole number, such as 512 giving "512B".
            formatSize = size.toString() + "B"
        }
        return formatSize
    }

    /**
     * 获取缓存大小
     */
    fun getCacheSize(context: Context): Long = try {
        // getDirSize already catches its own errors, so this catch covers the storage-state and
        // directory lookups and returns 0.
        var size = getDirSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            size += getDirSize(context.getExternalCacheDir())
        }
        size
    } catch (e: Exception) {
        0L
    }

    /**
     * 获取缓存大小 (返回格式化后的字符串)
     */
    fun getCacheSizeText(context: Context): String {
        // Repeats getCacheSize's sum instead of calling it, then formats; any failure returns a
        // fixed text.
        return try {
            var size = getDirSize(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                size += getDirSize(context.getExternalCacheDir())
            }
            formatSize(size)
        } catch (e: Exception) {
            "OB"
        }
    }
}
