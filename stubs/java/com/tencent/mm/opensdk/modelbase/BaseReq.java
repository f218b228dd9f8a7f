/*
 * Stand-in for the WeChat open SDK, which can only talk to an installed WeChat app: a request to
 * that app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
