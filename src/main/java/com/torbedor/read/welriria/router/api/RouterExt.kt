/*
 * Typed lookup of router providers by path: insOrNull casts the result and reports any thrown
 * exception to the hook set by hookRouteInstanceException, then returns null, while insWithNpe
 * turns that null into an exception.
 */
package com.torbedor.read.welriria.router.api

import kotlin.reflect.KClass

/**
 * Defaults to a no-op, so lookup failures stay silent until a hook is installed.
 */
private var insExceptionBlock: (path: String, cls: KClass<*>, throwable: Throwable) -> Unit = { _, _, _ -> }

fun hookRouteInstanceException(block: (path: String, cls: KClass<*>, throwable: Throwable) -> Unit) {
    insExceptionBlock = block
}

fun <T: PvIProvider> KClass<T>.insOrNull(path: String): T? {
    return runCatching {
        PvRouter.getInstance().getProvider(path) as? T
    }.onFailure {
        insExceptionBlock(path, this, it)
    }.getOrNull()
}

@JvmName("insOrNullOf")
fun <T: PvIProvider> insOrNull(clz: KClass<T>, key: String): T? = clz.insOrNull(key)

fun <T: PvIProvider> KClass<T>.insWithNpe(path: String): T = insOrNull(path) ?: throw NullPointerException("通过路由【$path】获取【${simpleName}】实例失败")
