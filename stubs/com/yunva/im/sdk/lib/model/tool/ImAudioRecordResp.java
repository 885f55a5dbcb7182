// Stand-in for the voice-chat SDK, which no registry serves: a finished recording.
package com.yunva.im.sdk.lib.model.tool;

public class ImAudioRecordResp
{
    private final String strfilepath;
    private final int time;
    private final String ext;

    public ImAudioRecordResp(String strfilepath, int time, String ext) {
        this.strfilepath = strfilepath;
        this.time = time;
        this.ext = ext;
    }

    public String getStrfilepath() {
        return strfilepath;
    }

    public int getTime() {
        return time;
    }

    public String getExt() {
        return ext;
    }
}
