package com.torbedor.read.welriria.image.api

/**
 * 图片加载来源类型
 */
enum class PvImageSource {
    /** 内存缓存 */
    MEMORY,

    /** 磁盘缓存 */
    DISK,

    /** 远程加载 */
    REMOTE
}
