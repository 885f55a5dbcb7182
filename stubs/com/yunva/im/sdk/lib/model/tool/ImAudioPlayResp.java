// Stand-in for the voice-chat SDK, which no registry serves: the end of a playback.
package com.yunva.im.sdk.lib.model.tool;

public class ImAudioPlayResp
{
    private final int result;
    private final String describe;

    public ImAudioPlayResp(int result, String describe) {
        this.result = result;
        this.describe = describe;
    }

    public int getResult() {
        return result;
    }

    public String getDescribe() {
        return describe;
    }
}
