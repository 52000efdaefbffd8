package renvilin

/** An object a web page calls through the JS bridge. */
interface BaseWebViewClient
