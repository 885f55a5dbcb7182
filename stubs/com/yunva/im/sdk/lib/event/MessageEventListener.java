// Stand-in for the voice-chat SDK, which no registry serves: what receives the SDK's events.
package com.yunva.im.sdk.lib.event;

public interface MessageEventListener
{
    void handleMessageEvent(int code, RespInfo resp);
}
