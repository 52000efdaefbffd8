/*
 * Converts loosely typed section, series and episode models into PvLordeRex player models and
 * CollectItem records. Store and section conversions pass each series through toSeriesOrNull,
 * which builds it with toSeries. That in turn maps each episode through toEpisodeOrNull and
 * toEpisodeDetail, which use the play URL, subtitle, screen text, tag and DRM mappers. Missing
 * values get fixed defaults, and the OrNull wrappers turn any thrown exception into null, so one
 * bad entry is dropped rather than failing the whole list.
 */
package app.zenrario

import app.request.CollectItem
import app.request.InteractionStatus
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvTag

private fun IxdaTraEpisode.toPvAuthDrm(): PvLordeRex.PvAuthDrm? {
	val authType = authType
	val authToken = authToken
	val authTokenSign = getAuthTokenSign()
	// DRM data is all-or-nothing: if any of type, token or sign is null or empty, the episode
	// carries no auth at all.
	if (authType.isNullOrEmpty() || authToken.isNullOrEmpty() || authTokenSign.isNullOrEmpty()) return null
	return PvLordeRex.PvAuthDrm(
		token = authToken,
		type = authType,
		sign = authTokenSign,
	)
}

fun ZenraRioLocalSection.toDurationMillis(): Long {
	val remainTime = remainTime ?: 0L
	// remainTime is treated as seconds, so 90 becomes 90000 ms, and a missing value gives 0.
	return 1_000L * remainTime
}

fun ZenraRioLocalSection.isPlayable(): Boolean {
	// A section is playable only when time remains and both flags equal exactly 1. A null or zero
	// remainTime fails the first check.
	if ((remainTime ?: 0L) <= 0L) return false
	if (displayTitle != 1) return false
	if (countdownSwitch != 1) return false
	return true
}

fun ZenraRioLocalIxdaTra.toEpisodeInfo(from: String): CollectItem? {
	// Any exception while building yields null. A series that fails to convert still produces an
	// item with a null series, because toSeriesOrNull returns null rather than throwing.
	return runCatching {
		val series = toSeriesOrNull(from)
		val mEp = readProgressEpisode
		val mTime = mEp?.getViewTime() ?: 0L
		val mEnd = mEp?.isPlayed() ?: false
		val tag = collectType
		val timeTag = coverTag ?: ""
		CollectItem(
			series = series,
			viewTime = mTime,
			played = mEnd,
			collectType = tag,
			coverTag = timeTag,
		)
	}.getOrNull()
}

/**
 * Same as toEpisodeInfo, but collectType and coverTag are left to CollectItem's own defaults.
 */
fun ZenraRioLocalIxdaTra.toEpisodeInfoSimple(from: String): CollectItem? {
	return runCatching {
        val series = toSeriesOrNull(from)
        val mEp = readProgressEpisode

        val mTime = mEp?.getViewTime() ?: 0L
        val mEnd = mEp?.isPlayed() ?: false
        CollectItem(
            series = series,
            viewTime = mTime,
            played = mEnd,
        )
    }.getOrNull()
}

/**
 * Missing fields fall back to fixed defaults, with -1 for unknown sizes. A missing playUrl becomes
 * an empty string rather than dropping the entry.
 */
fun PlayUrlInfo.toVideoInfo(): PvLordeRex.PvPlayUrlInfo? {
	return PvLordeRex.PvPlayUrlInfo(
		bitrate = bitrate ?: -1,
		codec = codec ?: "h264",
		definition = definition ?: "720p",
		format = format ?: "hls",
		height = height ?: -1,
		isVip = (isVip == true),
		playUrl = playUrl ?: "",
		quality = quality ?: "normal",
		size = size ?: -1L,
		width = width ?: -1,
	)
}

fun ScreenTextInfo.toWebVttSubtitle(): PvLordeRex.PvScreenTextInfo? {
	val url = url
	// Entries without a URL are dropped, and callers use mapNotNull so they vanish from the list.
	if (url.isNullOrEmpty()) return null
	return PvLordeRex.PvScreenTextInfo(
		format = format ?: "webvtt",
		language = language ?: "en",
		languageId = languageId ?: -1,
		subId = subId ?: -1,
		url = url,
		displayLanguage = displayLanguage ?: language ?: "en",
	)
}

fun IxdaTraEpisode.toEpisodeOrNull(): PvLordeRex.PvEpisode? {
	return runCatching { this.toEpisodeDetail() }.getOrNull()
}

fun IxdaTraEpisode.toEpisodeDetail(): PvLordeRex.PvEpisode {
	val episodeId = "${getEpisodeId()}"
	val episodeIdx = getEpisodeOrder() ?: 0
	val episodeName = getEpisodeName()
	val playUrl = getPlayUrl() ?: ""
	val playUrl265 = getPlayUrl265() ?: ""
	val playInfoList = getPlayInfoList()?.mapNotNull { it?.toVideoInfo() } ?: emptyList()
	val playFormat = getPlayFormat() ?: "hls"
	val subtitleList = getSubtitleList()?.mapNotNull { it?.toSrtSubtitle() } ?: emptyList()
	val screenTextList = getScreenTextList()?.mapNotNull { it?.toWebVttSubtitle() } ?: emptyList()
	val cover = getEpisodeCover()
	val duration = getDuration() ?: 0
	val canPlay = (getCanPlay() == 1)
	// A null unlock type maps to 1. A zero is resolved by playability, becoming 2 when
	// getCanPlay() is 1 and 1 otherwise. Any other value passes through, so 3 stays 3.
	val unlockType = when (val unlockType = getUnlockType()) {
		null -> 1
		0 -> {
			if (getCanPlay() == 1) {
				2
			} else {
				1
			}
		}
		else -> unlockType
	}
	val desc = getIntroduce()
	val tag = getContentTag()?.mapNotNull { it.toTag() } ?: emptyList()
	val price = getPrice() ?: 0
	val score = 0f
	val collectStatus = InteractionStatus(
		status = isFavored(),
		count = getFavorCount() ?: 0,
	)
	val authDrm = this@toEpisodeDetail.toPvAuthDrm()
	return PvLordeRex.PvEpisode(
		id = episodeId,
		order = episodeIdx,
		name = episodeName,
		playUrl = playUrl,
		playUrl265 = playUrl265,
		playUrlList = playInfoList,
		playFormat = playFormat,
		subtitleList = subtitleList,
		screenTextList = screenTextList,
		cover = cover,
		duration = duration,
		canPlay = canPlay,
		unlockType = unlockType,
		desc = desc,
		tags = tag,
		price = price,
		priceRmb = score,
		likeStatus = collectStatus,
		authDrm = authDrm,
	)
}

fun ZenraRioContentStore.toSeriesList(from: String): List<PvLordeRex> {
	// Each section yields its own list of series, and flatten joins them in section order. Null
	// sections or a null data list contribute nothing.
	return data?.mapNotNull { it?.toSeriesListOfSection(from) }?.flatten() ?: emptyList()
}

fun ZenraRioLocalSection.toSeriesListOfSection(from: String): List<PvLordeRex> {
	return shortPlayerList?.mapNotNull { it.toSeriesOrNull(from) } ?: emptyList()
}

fun ZenraRioLocalIxdaTra.toSeriesOrNull(from: String): PvLordeRex? {
	return runCatching { this.toSeries(from) }.getOrNull()
}

fun ZenraRioLocalIxdaTra.toSeries(from: String): PvLordeRex {
	val seriesId = "${id}"
	val seriesName = ixdaTraName
	val cover = preferredCoverUrl
	val desc = introduction
	val tags = contentTag?.mapNotNull { it.toTag() } ?: emptyList()
	val curEpisodeCount = currentCount ?: 0
	val targetEpisodeCount = targetCount ?: 0
	val curEpisode = readProgressEpisode
	// Progress order comes from the read-progress episode if present. Otherwise it comes from the
	// episodeList entry whose id matches latestWatchEpisodeId, and failing both it is 0.
	val curEpisodeId = curEpisode?.getEpisodeOrder()
		?: episodeList?.firstOrNull { it.getEpisodeId() == latestWatchEpisodeId }?.getEpisodeOrder()
		?: 0
	val startChargePoint = startChargePoint ?: 0
	val onlineStatus = onlineStatus ?: 3
	val completeStatus = completeStatus ?: 2
	val episodesDetail = episodeList
	// A non-empty episodeList contributes every convertible episode. Otherwise only the
	// read-progress episode, if any, is used.
	val episodes = if (!episodesDetail.isNullOrEmpty()) {
		episodesDetail.mapNotNull { it.toEpisodeOrNull() }
	} else {
		listOfNotNull(curEpisode?.toEpisodeOrNull())
	}
	val collectStatus = InteractionStatus(status = collected ?: false, count = collectCount ?: 0)
	return PvLordeRex(
		id = seriesId,
		name = seriesName,
		cover = cover,
		desc = desc,
		tags = tags,
		curEpisodeCount = curEpisodeCount,
		targetEpisodeCount = targetEpisodeCount,
		progressOrder = curEpisodeId,
		startChargePoint = startChargePoint,
		onlineStatus = onlineStatus,
		completeStatus = completeStatus,
		episodes = episodes,
		collectStatus = collectStatus,
		vipDesc = vipDesc,
		unlimitedAdUnlock = unlimitedAdUnlock,
		vipDramaFlag = vipDramaFlag,
		chainId = requestId,
		from = from,
		koTag = koTag?.toTag(),
		viewCount = viewCount ?: 0L,
		coverThemeColor = this@toSeries.coverThemeColor,
		videoOrientation = this@toSeries.videoOrientation
	)
}

fun SubtitleInfo.toSrtSubtitle(): PvLordeRex.PvSubtitleInfo? {
	val url = url
	if (url.isNullOrEmpty()) return null
	return PvLordeRex.PvSubtitleInfo(
		format = format ?: "srt",
		language = language ?: "en",
		languageId = languageId ?: -1,
		subId = subId ?: -1,
		url = url,
		displayLanguage = displayLanguage ?: language ?: "en",
	)
}

fun ContentTag.toTag(): PvTag? {
	val tagLocal = tagLocal
	// Tags without local text are dropped, and a null tagId becomes an empty id string.
	if (tagLocal.isNullOrEmpty()) return null
	return PvTag(
		value = tagLocal,
		id = "${tagId ?: ""}",
	)
}
