// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso): a plain type for the Weibo sign-in service,
// which this app does not offer (not the SDK's code).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }
}
