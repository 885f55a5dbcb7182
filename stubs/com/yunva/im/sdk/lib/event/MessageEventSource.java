// Stand-in for the voice-chat SDK, which no registry serves: sends each event to the listeners of its code.
package com.yunva.im.sdk.lib.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageEventSource
{
    private static final MessageEventSource singleton = new MessageEventSource();
    private final Map<Integer, List<MessageEventListener>> listeners = new HashMap<Integer, List<MessageEventListener>>();

    public static MessageEventSource getSingleton() {
        return singleton;
    }

    public synchronized void addLinstener(int code, MessageEventListener listener) {
        List<MessageEventListener> list = listeners.computeIfAbsent(code, k -> new ArrayList<MessageEventListener>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeLinstener(MessageEventListener listener) {
        for (List<MessageEventListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void sendMessage(int code, RespInfo resp) {
        List<MessageEventListener> list;
        synchronized (this) {
            list = new ArrayList<MessageEventListener>(listeners.getOrDefault(code, new ArrayList<MessageEventListener>()));
        }
        for (MessageEventListener listener : list) {
            listener.handleMessageEvent(code, resp);
        }
    }
}
