/*
 * Stand-in for the WeChat open SDK, which can only talk to an installed WeChat app: the sign-in
 * request and its answer carrying the auth code.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    /** WeChat's command type of sign-in. */
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
