// Stand-in for the WeChat SDK's request base: a request the app hands to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
