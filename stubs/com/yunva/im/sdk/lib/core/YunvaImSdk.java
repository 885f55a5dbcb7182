// Stand-in for the voice-chat SDK and its cloud service, which no registry serves. There is no microphone,
// speaker, server or speech recogniser here: a recording is an AMR file with only its header, an upload is
// a copy into a store folder, a download a copy into the cache folder, and playing a file ends at once.
package com.yunva.im.sdk.lib.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class YunvaImSdk
{
    private static final YunvaImSdk instance = new YunvaImSdk();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private File voiceFolder;
    private File storeFolder;
    private File cacheFolder;
    private String openId;
    private int maxDurationSeconds = 60;
    private int speechLanguage;
    private File recordFile;
    private String recordExt;
    private long recordStart;
    private Runnable pendingPlay;

    public static YunvaImSdk getInstance() {
        return instance;
    }

    /**
     * Only the context and the three folders are kept; this stub ignores appId, isTest and
     * isOversea, while the real SDK needs the app id to reach its cloud service.
     */
    public void init(Context context, String appId, String voicePath, boolean isTest, boolean isOversea) {
        this.context = context;
        voiceFolder = new File(voicePath);
        storeFolder = new File(context.getFilesDir(), "yv_store");
        cacheFolder = new File(context.getCacheDir(), "yv_cache");
    }

    public void Binding(String json, String servicesId, List<String> channels) {
        if (context == null) {
            send(69635, 1, new ImThirdLoginResp(null, null, null, "the SDK is not initialised"));
            return;
        }
        JsonObject user = JsonParser.parseString(json).getAsJsonObject();
        String uid = user.get("uid").getAsString();
        openId = servicesId + "_" + uid;
        send(69635, 0, new ImThirdLoginResp(openId, uid, user.get("nickname").getAsString(), ""));
    }

    public void setRecordMaxDuration(int seconds, boolean vibrate) {
        maxDurationSeconds = seconds;
    }

    public boolean startAudioRecord(String path, String ext, byte type) {
        if (context == null || context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            voiceFolder.mkdirs();
            recordFile = File.createTempFile("voice", ".amr", voiceFolder);
            Files.write(recordFile.toPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            recordFile = null;
            return false;
        }
        recordExt = ext;
        recordStart = SystemClock.uptimeMillis();
        return true;
    }

    public void stopAudioRecord() {
        if (recordFile == null) {
            return;
        }
        int time = (int) Math.min(SystemClock.uptimeMillis() - recordStart, maxDurationSeconds * 1000L);
        ImAudioRecordResp resp = new ImAudioRecordResp(recordFile.getAbsolutePath(), time, recordExt);
        recordFile = null;
        send(102402, 0, resp);
    }

    public void setSpeech_language(int language, int outputLanguage) {
        speechLanguage = language;
    }

    public void startAudioRecognizeAndReturnUrl(String path, String ext) {
        File stored = new File(storeFolder, new File(path).getName());
        if (!copy(new File(path), stored)) {
            send(102409, 1, new ImAudioRecognizeResp(null, "upload failed", ext));
            return;
        }
        send(102409, 1, new ImAudioRecognizeResp(Uri.fromFile(stored).toString(), "no speech recogniser here", ext));
    }

    public boolean isCacheFileExist(String url) {
        return cacheFile(url).exists();
    }

    public boolean playAudio(String url, String path, String ext) {
        File file = new File(path);
        if (!"local".equals(ext)) {
            file = cacheFile(url);
            if (!file.exists()) {
                copy(new File(Uri.parse(url).getPath()), file);
            }
        }
        if (!file.exists()) {
            send(102404, 1, new ImAudioPlayResp(1, "not found: " + file));
            return false;
        }
        final ImAudioPlayResp resp = new ImAudioPlayResp(0, file.getName());
        pendingPlay = new Runnable() {
            @Override
            public void run() {
                send(102404, 0, resp);
            }
        };
        handler.post(pendingPlay);
        return true;
    }

    public void stopPlayAudio() {
        handler.removeCallbacks(pendingPlay);
    }

    public void clearCache() {
        File[] files = cacheFolder == null ? null : cacheFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void logout() {
        openId = null;
    }

    public void release() {
        logout();
        context = null;
    }

    private File cacheFile(String url) {
        return new File(cacheFolder, Uri.parse(url).getLastPathSegment());
    }

    private static boolean copy(File from, File to) {
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void send(int code, int result, Object body) {
        MessageEventSource.getSingleton().sendMessage(code, new RespInfo(result, body));
    }
}
