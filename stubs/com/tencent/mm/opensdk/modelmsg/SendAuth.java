// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.modelmsg.SendAuth (not served here).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
