/*
 * Runs YvVoiceSDK under Robolectric, where the main looper's clock moves only when the test idles
 * it, so a recording lasts exactly the idle time. After recording and again after playing,
 * printLua runs pending main-looper work, drains LuaJavaBridge and prints new toasts; the url
 * found in the first drain is the one played.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lua's part, for the README's start command: logs in, records on a channel, plays what was sent and logs
 * out, printing what Lua gets. Inputs: -DservicesId, -Dnickname, -Duid, -Dchannel, -Dms.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    /**
     * How many toasts have been printed so far; kept across printLua calls so each toast prints
     * once.
     */
    private int toastsShown;

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        // setup() runs onCreate, which stores the activity that the static login call needs.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppActivity.loginYvSDK(System.getProperty("servicesId", "1"), System.getProperty("nickname", "player"),
                System.getProperty("uid", "10001"));
        YvVoiceSDK.startAudioRecord(Integer.getInteger("channel", 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("ms", 1500)));
        YvVoiceSDK.stopAudioRecord();
        String url = "";
        for (String func : printLua(activity)) {
            if (func.startsWith("onSendYvVoice|")) {
                // The last onSendYvVoice string wins and its second |-field is the url; if none
                // came, the empty url is still played.
                url = func.split("\\|")[1];
            }
        }
        YvVoiceSDK.playAudioRecord(url);
        printLua(activity);
        YvVoiceSDK.logoutYvSDK();
    }

    private List<String> printLua(AppActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> funcs = new ArrayList<String>();
        for (String func = LuaJavaBridge.popPlatformFunc(); !func.isEmpty(); func = LuaJavaBridge.popPlatformFunc()) {
            System.out.println("Lua got: " + func);
            funcs.add(func);
        }
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            // The toast's text is read by reflection from the shadow's field named text.
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
        }
        return funcs;
    }
}
