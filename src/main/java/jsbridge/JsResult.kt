package jsbridge

import jsresult.JsResponse

/** The answer DramaPayJsBridge's calls give the page: a code (0 is success), its data and a message. */
class JsResult(code: Int, data: Any?, msg: String?) : JsResponse(code, data, msg)
