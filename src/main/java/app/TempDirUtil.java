package app;

/**
 * 临时存储目录工具
 *
 */
public class TempDirUtil {
    public static String packageDirName;

    public static String getTempDir() {
        // packageDirName is set as the app starts (AppInitializer, which also makes the dir).
        return StorageUtil.getRootDirectory() + packageDirName + "/tmp/";
    }

    public static void clearTempDir() {
        kotlin.io.FilesKt.deleteRecursively(new java.io.File(getTempDir()));
    }
}
