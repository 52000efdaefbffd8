package app.billing.pricing

/** 是否处于 loading 相关状态（ShowLoading 或 HideLoading） */
val LoadingState.isLoading: Boolean
    get() = when (this) {
    is LoadingState.Init -> false
    is LoadingState.ShowLoading -> true
    is LoadingState.HideLoading -> true
    is LoadingState.Result -> false
    else -> false
}
