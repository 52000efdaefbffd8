package app.data.mapping

import app.zenrario.ZenraRioLocalSection

/**
 * The domain showLimit goes into showLimitCount (null becomes 0), while the entity's showLimit is
 * always written as an empty string; for example, a null displayTitle is stored as 1 and a null
 * remainTime as 0L.
 */
fun ZenraRioLocalSection.toEntity(channel: String): HomeContentEntity {
    return HomeContentEntity(
        channel = channel,
        id = id,
        type = type,
        name = name,
        title = title,
        style = style,
        resourceType = resourceType,
        componentType = componentType,
        showLimit = "",
        showLimitCount = showLimit ?: 0,
        categoryId = categoryId,
        isCountDown = isCountDown,
        moreUrl = moreUrl,
        moreTitle = moreTitle,
        popularCountShow = popularCountShow,
        shortPlayerList = shortPlayerList,
        items = items,
        displayTitle = displayTitle ?: 1,
        countdownSwitch = countdownSwitch ?: 0,
        mode = mode ?: "",
        remainTime = remainTime ?: 0L,
        showInfo = showInfo ?: "",
    )
}

/**
 * Reads showLimit from showLimitCount, so a section saved with showLimit null comes back with 0.
 */
fun HomeContentEntity.toDomain(): ZenraRioLocalSection {
    return ZenraRioLocalSection(
        id = this.id,
        type = this.type,
        name = this.name,
        title = this.title,
        style = this.style,
        resourceType = this.resourceType,
        componentType = this.componentType,
        showLimit = this.showLimitCount,
        categoryId = this.categoryId,
        isCountDown = this.isCountDown,
        moreUrl = this.moreUrl,
        moreTitle = this.moreTitle,
        popularCountShow = this.popularCountShow,
        shortPlayerList = this.shortPlayerList,
        items = this.items,
        displayTitle = this.displayTitle,
        countdownSwitch = this.countdownSwitch,
        mode = this.mode,
        remainTime = this.remainTime,
        showInfo = this.showInfo
    )
}
