/*
 * Holds a tag and an ext string, set by the constructor and read back through getters; there are
 * no setters.
 */
package org.cocos2dx.lua;

// The ext of a recognition request, as JSON: whose request it is and the recorded file.
public class RecognizeBean
{
    private String tag;
    private String ext;

    public RecognizeBean(String tag, String ext) {
        this.tag = tag;
        this.ext = ext;
    }

    public String getTag() {
        return tag;
    }

    public String getExt() {
        return ext;
    }
}
