/*
 * Wraps a voice chat SDK for a Lua game, and all of its state is held in static fields. loginYvSDK
 * must run first: it stores the activity and the SDK instance, initializes the SDK through
 * initYvSDK, which also registers listeners, and then binds the player. A finished recording, if
 * it was not cancelled and is long enough, goes to speech recognition. SDK responses posted
 * through handleMsgEventResp reach myHandler, which reports to Lua through
 * LuaJavaBridge.pushPlatformFunc as pipe-separated strings. playAudioRecord plays voice URLs and
 * treats a repeated tap on the same URL as a stop/start toggle.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yaya.gson.Gson;
import com.yunva.im.sdk.lib.YvLoginInit;
import com.yunva.im.sdk.lib.core.YunvaImSdk;
import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YvVoiceSDK
{
	/**
	 * Used both as the log tag and as the tag stored in the recognition ext JSON, which case
	 * 102409 compares against to accept only its own recognition results.
	 */
	public static final String TAG = "GAME_TAG";

    private static final boolean isTest = false;

	/**
	 * The only entry put into channelList, which is passed to Binding at login.
	 */
	public static final String channel_guild_wildcard = "0x002";
	public static final String yvappid = "1002838";
    /**
     * Evaluated once at class load from the external storage directory; voice_path has no trailing
     * separator.
     */
    public static final String path = Environment.getExternalStorageDirectory().toString() + "/qiyou_yv_lite";
    public static final String voice_path = path + "/voice";
    /**
     * Assigned only in loginYvSDK; every other method dereferences it, so login must happen before
     * any other call.
     */
    private static AppActivity mActivity;
    /**
     * Stays null until loginYvSDK, so the methods that null-check it do nothing before login.
     */
    private static YunvaImSdk yunvaImSdk;
    private static String appVersion;
    private static String mServicesId;
    private static List<String> channelList;

    private static String mNickname = "";
    private static String mUid = "";
    /**
     * Set by cancelAudioRecord and cleared by stopAudioRecord; its value when the record-stopped
     * event arrives decides whether that recording is dropped.
     */
    private static boolean isCancelRecord = false; // 是否是取消录音（YES时 放弃录音）
    /**
     * Together with isPlayingVoice, this turns a second tap on the same URL into a stop instead of
     * a restart.
     */
    private static String lastPath = "";  // 上次点击播放录音的url
    private static boolean isPlayingVoice = false;//当前是否是正在播放的,  true:表示正在播放
    private static boolean isMaxDuration = false;//当前录音时长达到上限了, true:表示达到上限
    private static String recordPath = "";
    /**
     * Saved when recording stops and read later in the recognition callback, so a newer recording
     * overwrites the duration reported for an older one still being recognized.
     */
    private static int recordTime = 0;
    /**
     * Defaults to 2, is overwritten by each startAudioRecord, and is appended to every
     * onSendYvVoice message.
     */
    private static int mChannel= 2;

	//语音识别回包，并发刷新界面
    private static Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102402: // 录音停止

                    ImAudioRecordResp record = (ImAudioRecordResp) msg.obj;
                    // Only recordings started with the "lite" ext in startAudioRecord are
                    // processed here.
                    if (record.getExt().equals("lite")) //“lite”标志
                    {
                        if (isCancelRecord)//手指松开前移动到取消区，取消录音。
                        {
                            break;
                        }

                        //录音时长太短的提示
                        if (record.getTime() < 1000) {

                            LuaJavaBridge.pushPlatformFunc("onSendYvVoice|novoice|novoice|"+record.getTime()+"|"+mChannel);
                            break;
                        }

                        Log.e(TAG, record.getExt()+",path:  "+record.getStrfilepath()+", time:" + record.getTime());

                        recordTime = record.getTime();
                        recordPath = record.getStrfilepath();
                        yunvaImSdk.setSpeech_language(1,0);
                        Gson gson =new Gson();
                        // The ext JSON carries TAG and the file path; the SDK hands it back in the
                        // recognition response, where case 102409 parses it.
                        RecognizeBean tempBean = new RecognizeBean(TAG, record.getStrfilepath());
                        String ext = gson.toJson(tempBean);
                        Log.e(TAG, "开始语音识别,"+record.getStrfilepath() + ",ext:" + ext);
                        yunvaImSdk.startAudioRecognizeAndReturnUrl(record.getStrfilepath(), ext);
                    }
                    break;
                case 102404: // 播放结束
                    // Releasing focus and clearing the flag here lets the next tap on the same URL
                    // start playback again instead of acting as a stop.
                    YileUtil.muteAudioFocus(mActivity, false);//放开音频焦点
                    isPlayingVoice = false;
                    ImAudioPlayResp imAudioPlayResp =(ImAudioPlayResp) msg.obj;
                    // Sends "onFinishPlay|result|describe"; the stop paths in playAudioRecord send
                    // a bare "onFinishPlay" instead.
                    LuaJavaBridge.pushPlatformFunc("onFinishPlay|"+imAudioPlayResp.getResult()+"|"+imAudioPlayResp.getDescribe());
                    break;
                case 102409: //语音识别回调
                    ImAudioRecognizeResp imresp = (ImAudioRecognizeResp) msg.obj;
                    Gson gson =new Gson();
                    RecognizeBean chatPageRecognize = gson.fromJson(imresp.getExt(), RecognizeBean.class);
                    Log.e(TAG, "语音识别返回："+chatPageRecognize.getTag()+",path:"+chatPageRecognize.getExt()+",recordPath:"+recordPath+",getUrl:"+imresp.getUrl());
                    if(chatPageRecognize.getTag().equals(TAG))
                    {
                        // Placeholder text used when arg1 is nonzero, so Lua still receives the
                        // URL and duration even when recognition fails.
                        String re_text = "……";
                        if (msg.arg1 == 0) { //语音识别成功 回调
                            re_text =imresp.getResultInfo();
                            Log.e(TAG, "语音识别成功！msg:" + re_text + ",url:"+imresp.getUrl()+",channel:"+ mChannel);
                        }

                        // 将语音的url、语音识别的结果、语音时长和频道传给Lua
                        LuaJavaBridge.pushPlatformFunc("onSendYvVoice|"+imresp.getUrl()+"|"+re_text+"|"+recordTime+"|"+mChannel);
                    }

                    break;
            }
        }
    };

	/**
	 * Returns true when the folder already exists or mkdirs succeeds, and false only when creation
	 * fails.
	 */
	public static boolean createVoiceFolder(){
        boolean bRet = true;
        File dir = new File(voice_path);
        if(!dir.exists())
            bRet = dir.mkdirs();
        return bRet;
    }

	/**
	 * Uses voice_path when YileUtil reports an SD card; otherwise uses the app's internal files
	 * directory, with a trailing separator.
	 */
	public static String getVoiceFolder(Activity sActivity){
		String path = "";  
		if (YileUtil.hasSdcard()) {
			path = voice_path;
		}else{
			path = sActivity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "voice"
					+ File.separator;  
		}
		return path;  
	}  

    /**
     * Needs mActivity to be set already. If the package lookup fails, appVersion keeps its old
     * value and is used only in the log.
     */
    public static void initYvSDK(){
        PackageManager manager = mActivity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            appVersion = info.versionName; // 版本名
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        createVoiceFolder();//小语音库

        // This default is replaced by the caller's service id when login arguments are valid.
        mServicesId = "1";
        channelList = new ArrayList<String>();
        channelList.add(channel_guild_wildcard); // 公会频道

        YvLoginInit.context = mActivity;
		YvLoginInit.initApplicationOnCreate(mActivity.getApplication(), yvappid);

        String path = getVoiceFolder(mActivity);
        YunvaImSdk.getInstance().init(mActivity,yvappid, path, isTest, false);
        Log.e(TAG, "-------->>> initYvSDK(), path: "+path + ", appid:" + yvappid + ", appver:" + appVersion + ", isTest:" + isTest);

        addYvVoiceListener();
    }

    public static class TtInfo
    {
        String nickname;
        String uid;
    }

    /**
     * The network check comes before initialization, so with no network the SDK is never
     * initialized. Initialization comes before argument validation, so empty arguments still
     * initialize the SDK and register listeners, but binding is skipped.
     */
    public static void loginYvSDK(Activity sActivity,String tt_servicesid,String tt_nickname,String tt_uid)
    {
        mActivity = (AppActivity)sActivity;
        yunvaImSdk = YunvaImSdk.getInstance();

        if (!YileUtil.checkNetState(mActivity)) {
            Toast.makeText(mActivity, "网络不可用!", Toast.LENGTH_SHORT).show();
            return;
        }

        initYvSDK();

        if(TextUtils.isEmpty(tt_servicesid) || TextUtils.isEmpty(tt_nickname) || TextUtils.isEmpty(tt_uid)) {
            Toast.makeText(mActivity, "绑定语音用户为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        mServicesId = tt_servicesid;
        mNickname = tt_nickname;
        mUid = tt_uid;

        // Gson serializes the field names, so the binding string is a JSON object with nickname
        // and uid keys.
        TtInfo ttInfo = new TtInfo();
        ttInfo.uid = mUid;
        ttInfo.nickname = mNickname;
        Gson gson = new Gson() ;
        String ttBinding = gson.toJson(ttInfo);

        yunvaImSdk.Binding(ttBinding,mServicesId,channelList);  //自定义绑定字符串发送给TT
        // The maximum recording duration is set only after a successful path through binding.
        yunvaImSdk.setRecordMaxDuration(60, false);
    }

    /**
     * Removes the activity listener, then clears the cache and logs out; removeYvVoiceListener
     * releases the SDK instead of logging out.
     */
    public static void logoutYvSDK()
    {

        MessageEventSource.getSingleton().removeLinstener(mActivity);
        if (yunvaImSdk != null) {
            yunvaImSdk.clearCache();
            yunvaImSdk.logout();
        }
    }

    /**
     * 开启录音
     */
    public static void startAudioRecord(int channel) {
        // Stored at start, so recognition and short-recording messages report the channel of the
        // most recent start.
        mChannel = channel;
        YileUtil.muteAudioFocus(mActivity, true);//请求播放、录音的时候获取音频焦点
        isMaxDuration = false;///达到一分钟的最大时长的标志，false:小于1分钟

        if (yunvaImSdk != null) {

            // Stopping playback and any earlier recording first keeps only one audio operation
            // active.
            yunvaImSdk.stopPlayAudio();
            yunvaImSdk.stopAudioRecord();

            // The "lite" ext here is what the 102402 case filters on.
            boolean ret = yunvaImSdk.startAudioRecord("", "lite", (byte) 0); //beginRecord 开启录音
            Log.e(TAG,ret + "  startAudioRecord++++++++++++++++++");

            if (ret == false) {
                Toast.makeText(mActivity, "请开启系统录音权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 停止录音
     */
    public static void stopAudioRecord() {
        // Clearing the cancel flag before stopping makes the resulting stop event go on to
        // recognition.
        isCancelRecord = false;
        if (!isMaxDuration) {//非达到录音最大时长的情况 可以人为手动停
            isMaxDuration = false;
            if (yunvaImSdk != null) {
                yunvaImSdk.stopAudioRecord();
            }
            Log.e(TAG, "  stopAudioRecord===================");
        }
    }

    /**
     * 取消录音
     */
    public static void cancelAudioRecord() {
        // The flag is set before stopping so the handler already sees it when the stop event
        // arrives and drops the recording.
        isCancelRecord = true;
        isMaxDuration = false;
        if (yunvaImSdk != null) {
            yunvaImSdk.stopAudioRecord();
        }
        Log.e(TAG, "  cancelAudioRecord===================");
    }

    /**
     * 播放录音
     */
    public static void playAudioRecord(String voiceUrl) {
        // Any current playback is stopped first, for every tap.
        yunvaImSdk.stopPlayAudio();
        boolean isSelfVoice = false;
        String fullPath = "";
        // A repeat tap on the same URL stops playback if it is marked as playing, and otherwise
        // starts it again.
        if (lastPath.equals(voiceUrl)){ //连续两次点击播放同一个录音
            if (isPlayingVoice){
                isPlayingVoice = false; //停止播放
                Log.e(TAG, "old is Playing ....");
                YileUtil.muteAudioFocus(mActivity, false);//放开音频焦点

                LuaJavaBridge.pushPlatformFunc("onFinishPlay");
            }else {
                YileUtil.muteAudioFocus(mActivity, true);//获取音频焦点

                if (isSelfVoice) { // 本地路径录音
                    fullPath = voiceUrl;

                    boolean played = yunvaImSdk.playAudio("", fullPath, "local"); // "local" 表示查找本地语音文件
                    if (played == false)//播放失败
                    {
                        Toast.makeText(mActivity, "语音文件已不存在！" + fullPath, Toast.LENGTH_SHORT).show();
                        YileUtil.muteAudioFocus(mActivity, false);//放开音频焦点

                    }
                } else {
                    fullPath = voice_path + YileUtil.getNewFileNameByUrl(voiceUrl) + ".amr";
                    // A cached file plays directly; otherwise a network connection is required.
                    // Without one, focus is released, Lua is told the playback finished, and
                    // lastPath is left unchanged.
                    if (yunvaImSdk.isCacheFileExist(voiceUrl)) {//缓存存在，可以直接播放
                        isPlayingVoice = true; //纠正播放标志

                    } else {
                        if (!YileUtil.checkNetState(mActivity)) {//网络正常 才能下载
                            Toast.makeText(mActivity, "当前无网络，请检查网络设置！", Toast.LENGTH_SHORT).show();
                            YileUtil.muteAudioFocus(mActivity, false);//放开音频焦点

                            LuaJavaBridge.pushPlatformFunc("onFinishPlay");
                            return;
                        }
                    }
                    Log.e(TAG, "第二次点 voiceUrl: " + voiceUrl + ", fullPath:"+fullPath + "...");
                    isPlayingVoice = true;
                    yunvaImSdk.playAudio(voiceUrl, "", "");
                }
                lastPath=voiceUrl;
            }
        }
        else {
            YileUtil.muteAudioFocus(mActivity, true);//获取音频焦点

            if (isSelfVoice){ //本地路径录音
                fullPath = voiceUrl;

                boolean played = yunvaImSdk.playAudio("", fullPath, "local"); // "local" 表示查找本地语音文件
                if (played == false)//播放失败
                {
                    Toast.makeText(mActivity, "语音文件已不存在！", Toast.LENGTH_SHORT).show();
                    YileUtil.muteAudioFocus(mActivity, false); //放开音频焦点
                }

            }
            else {

                if (yunvaImSdk.isCacheFileExist(voiceUrl)) {//缓存存在，可以直接播放

                }else {
                    if (!YileUtil.checkNetState(mActivity)) {//网络正常 才能下载
                        Toast.makeText(mActivity, "当前无网络，请检查网络设置！", Toast.LENGTH_SHORT).show();
                        YileUtil.muteAudioFocus(mActivity, false);
                        LuaJavaBridge.pushPlatformFunc("onFinishPlay");
                        return;
                    }
                }
                fullPath = voice_path + YileUtil.getNewFileNameByUrl(voiceUrl) + ".amr";
                Log.e(TAG, "第一次点 voiceUrl:" + voiceUrl + ", filePath:"+fullPath);
                isPlayingVoice = true;

                yunvaImSdk.playAudio(voiceUrl, "", "");
            }
            lastPath=voiceUrl;
        }
    }

    /**
     * Result code 0 only logs the user. Any other code shows a toast through runOnUiThread, so it
     * appears on the UI thread whatever thread calls this.
     */
    public static void handleMsgThirdLoginResp(RespInfo msg)
    {
        ImThirdLoginResp thirdUser = (ImThirdLoginResp) msg.getResultBody();
        if (msg.getResultCode() == 0) { //登录成功
            Log.e(TAG, "Login Success!! " + thirdUser.getOpenId() +", nickname:"+thirdUser.getThirdUserName()+", account:"+thirdUser.getThirdUserId());
        }
        else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity.getApplicationContext(), "语音登录失败," + thirdUser.getDescribe(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reuses the caller's Message and overwrites what, obj and arg1; arg1 carries the result code
     * that case 102409 checks against 0.
     */
    public static void handleMsgEventResp(int bCode, RespInfo msg, Message chatmsg)
    {//用新消息替换以前的处理信息
        chatmsg.what = bCode;
        chatmsg.obj = msg.getResultBody();
        chatmsg.arg1 = msg.getResultCode();
        myHandler.sendMessage(chatmsg);
    }

    /**
     * Registers mActivity for six event codes. Only 102402, 102404 and 102409 have cases in
     * myHandler; any other code posted there matches no case.
     */
    public static void addYvVoiceListener() {

        MessageEventSource.getSingleton().addLinstener(
                69635, mActivity);
        MessageEventSource.getSingleton().addLinstener(
                69651, mActivity);
        MessageEventSource.getSingleton().addLinstener(
                102402, mActivity);
        MessageEventSource.getSingleton().addLinstener(
                102404, mActivity);
        MessageEventSource.getSingleton().addLinstener(
                69654, mActivity);
        MessageEventSource.getSingleton().addLinstener(
                102409, mActivity);

    }

    /**
     * Unlike logoutYvSDK, this calls release instead of logout after clearing the cache.
     */
    public static void removeYvVoiceListener() {
        MessageEventSource.getSingleton().removeLinstener(mActivity);
        if (yunvaImSdk != null) {
            yunvaImSdk.clearCache();
            yunvaImSdk.release();
        }

    }

}
