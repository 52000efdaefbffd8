// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.openapi.IWXAPI (not served here).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean sendReq(BaseReq req);
}
