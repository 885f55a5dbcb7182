/*
 * Remembers the last created activity in a static field so the static login call can hand it to
 * YvVoiceSDK, and splits incoming SDK events by code between the login-response handler and the
 * general one.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.yunva.im.sdk.lib.event.MessageEventListener;
import com.yunva.im.sdk.lib.event.RespInfo;

/**
 * The app's start. It hands the voice SDK's events to YvVoiceSDK and gives Lua the login call.
 */
public class AppActivity extends Activity implements MessageEventListener
{
    /**
     * Null until onCreate runs, so a login call made before that passes null to YvVoiceSDK.
     */
    private static AppActivity sActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
    }

    // Called from Lua, which cannot pass the activity.
    public static void loginYvSDK(String servicesId, String nickname, String uid) {
        YvVoiceSDK.loginYvSDK(sActivity, servicesId, nickname, uid);
    }

    @Override
    public void handleMessageEvent(int code, RespInfo resp) {
        if (code == 69635) {
            YvVoiceSDK.handleMsgThirdLoginResp(resp);
        } else {
            YvVoiceSDK.handleMsgEventResp(code, resp, new Message());
        }
    }
}
