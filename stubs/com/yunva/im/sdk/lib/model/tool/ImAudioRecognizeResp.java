// Stand-in for the voice-chat SDK, which no registry serves: an uploaded voice's url and its recognised text.
package com.yunva.im.sdk.lib.model.tool;

public class ImAudioRecognizeResp
{
    private final String url;
    private final String resultInfo;
    private final String ext;

    public ImAudioRecognizeResp(String url, String resultInfo, String ext) {
        this.url = url;
        this.resultInfo = resultInfo;
        this.ext = ext;
    }

    public String getUrl() {
        return url;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public String getExt() {
        return ext;
    }
}
