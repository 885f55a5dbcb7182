/*
 * Checks YvVoiceSDK from outside, through the strings it queues for Lua, its toasts, its log lines
 * and the folder it picks. Each test gets a new activity with record permission and an empty Lua
 * queue, and ends by detaching the SDK listener. Time moves only when a test idles the main
 * looper, so recorded lengths come out exact. Events come either from the SDK calls or are
 * injected straight into MessageEventSource.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YvVoiceSDKTest
{
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The bridge queue is static, so strings left by earlier tests are drained before this one
        // starts.
        lua();
    }

    @After
    public void release() {
        // As afterLogoutAndReleaseEventsNoLongerReachTheActivity shows, events stop reaching Lua
        // after this, so this activity hears no later test's events.
        YvVoiceSDK.removeYvVoiceListener();
    }

    private List<String> lua() {
        // Idling first lets work posted to the main looper, such as a play's end, queue its
        // strings before the drain.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> funcs = new ArrayList<String>();
        for (String func = LuaJavaBridge.popPlatformFunc(); !func.isEmpty(); func = LuaJavaBridge.popPlatformFunc()) {
            funcs.add(func);
        }
        return funcs;
    }

    private String log() {
        StringBuilder all = new StringBuilder();
        // Only lines under YvVoiceSDK.TAG; ShadowLog keeps them until reset, which loginRules does
        // before expecting an empty log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(YvVoiceSDK.TAG)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    private void record(int channel, int ms) {
        YvVoiceSDK.startAudioRecord(channel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        YvVoiceSDK.stopAudioRecord();
    }

    private String sentUrl() {
        AppActivity.loginYvSDK("1", "nick", "7");
        record(2, 1200);
        List<String> funcs = lua();
        assertEquals(1, funcs.size());
        // The pattern is onSendYvVoice|url|text|ms|channel: a file: uri ending in .amr, the fixed
        // text, the 1200 ms idled and channel 2.
        assertTrue(funcs.get(0), funcs.get(0).matches("onSendYvVoice\\|file:.*\\.amr\\|……\\|1200\\|2"));
        return funcs.get(0).split("\\|")[1];
    }

    private void event(int code, int result, Object body) {
        // Skips the SDK calls and hands an event of any code, result and body straight to
        // MessageEventSource's listeners.
        MessageEventSource.getSingleton().sendMessage(code, new RespInfo(result, body));
    }

    private void noNetwork() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void loginReachesTheLogWithNicknameAndUid() {
        AppActivity.loginYvSDK("1", "nick", "7");
        assertTrue(log(), log().contains("Login Success!! 1_7, nickname:nick, account:7"));
    }

    @Test
    public void recordingSendsItsUrlToLua() {
        sentUrl();
    }

    @Test
    public void cancelledRecordingBringsNothingButALaterStopIsDelivered() {
        AppActivity.loginYvSDK("1", "nick", "7");
        YvVoiceSDK.startAudioRecord(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // recordingRules shows 999 ms gives novoice and the next lines show 1000 ms is sent, so
        // after 1500 ms only the cancel explains an empty queue.
        YvVoiceSDK.cancelAudioRecord();
        assertEquals(0, lua().size());
        record(3, 1000);
        assertTrue(lua().get(0).endsWith("|1000|3"));
    }

    @Test
    public void playingTheUrlFinishesAndTheSameUrlToggles() {
        String url = sentUrl();
        YvVoiceSDK.playAudioRecord(url);
        // Repeating the url while its play is still pending stops it, so Lua gets one bare
        // onFinishPlay and no onFinishPlay|0 from the first play.
        YvVoiceSDK.playAudioRecord(url);
        assertEquals(List.of("onFinishPlay"), lua());
        YvVoiceSDK.playAudioRecord(url);
        assertTrue(lua().get(0).startsWith("onFinishPlay|0|"));
        // After a play has ended, the same url starts a new play instead of stopping one.
        YvVoiceSDK.playAudioRecord(url);
        assertTrue(lua().get(0).startsWith("onFinishPlay|0|"));
    }

    @Test
    public void afterLogoutAndReleaseEventsNoLongerReachTheActivity() {
        AppActivity.loginYvSDK("1", "nick", "7");
        YvVoiceSDK.logoutYvSDK();
        record(2, 1200);
        assertEquals(0, lua().size());
        AppActivity.loginYvSDK("1", "nick", "7");
        YvVoiceSDK.removeYvVoiceListener();
        // Even an injected event with 102404, the code YunvaImSdk sends when a play ends, now
        // queues nothing.
        event(102404, 0, new ImAudioPlayResp(0, "x"));
        assertEquals(0, lua().size());
    }

    @Test
    public void voiceFolderIsInternalWithoutSdcard() {
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/voice/", YvVoiceSDK.getVoiceFolder(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(YvVoiceSDK.voice_path, YvVoiceSDK.getVoiceFolder(activity));
    }

    @Test
    public void loginRules() {
        // An empty nickname is refused with a toast, though initYvSDK() is already logged.
        AppActivity.loginYvSDK("1", "", "7");
        assertEquals("绑定语音用户为空!", ShadowToast.getTextOfLatestToast());
        assertTrue(log().contains("initYvSDK()"));
        // A login answer with result 1 shows a toast ending in its describe text.
        event(69635, 1, new ImThirdLoginResp(null, null, null, "denied"));
        lua();
        assertEquals("语音登录失败,denied", ShadowToast.getTextOfLatestToast());
        ShadowLog.reset();
        noNetwork();
        AppActivity.loginYvSDK("1", "nick", "7");
        assertEquals("网络不可用!", ShadowToast.getTextOfLatestToast());
        // Without network the login stops before anything is logged, not even initYvSDK().
        assertTrue(log().isEmpty());
    }

    @Test
    public void recordingRules() {
        AppActivity.loginYvSDK("1", "nick", "7");
        record(4, 999);
        // At 999 ms both url and text are novoice, while the length 999 and channel 4 are kept.
        assertEquals(List.of("onSendYvVoice|novoice|novoice|999|4"), lua());
        event(102402, 0, new ImAudioRecordResp("/x.amr", 2000, "other"));
        event(102409, 0, new ImAudioRecognizeResp("url", "hi", "{\"tag\":\"OTHER\"}"));
        // A record event with ext other and a recognition whose tag is OTHER both leave Lua
        // nothing.
        assertEquals(0, lua().size());
        event(102409, 0, new ImAudioRecognizeResp("url", "hi", "{\"tag\":\"GAME_TAG\"}"));
        // With tag GAME_TAG the recognition reaches Lua with its url and text.
        assertTrue(lua().get(0).startsWith("onSendYvVoice|url|hi|"));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        YvVoiceSDK.startAudioRecord(4);
        assertEquals("请开启系统录音权限！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playingWithoutNetworkOrCacheFinishesAtOnce() {
        String url = sentUrl();
        noNetwork();
        YvVoiceSDK.playAudioRecord(url);
        assertEquals("当前无网络，请检查网络设置！", ShadowToast.getTextOfLatestToast());
        // Without network, a url not in the cache ends at once with a toast and a bare
        // onFinishPlay.
        assertEquals(List.of("onFinishPlay"), lua());
    }
}
