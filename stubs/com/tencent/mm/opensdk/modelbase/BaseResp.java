// Stand-in for the WeChat Open SDK's response (a billing service, not rebuilt here): the error code only.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
}
