/*
 * Any thread appends to one static ConcurrentLinkedQueue and Lua drains it a string at a time;
 * adding null throws a NullPointerException, since that queue rejects null elements.
 */
package org.cocos2dx.lua;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Strings of the form name|arg|… for Lua, which polls them in the order they were pushed.
 */
public class LuaJavaBridge
{
    private static final ConcurrentLinkedQueue<String> platformFuncs = new ConcurrentLinkedQueue<String>();

    public static void pushPlatformFunc(String func) {
        platformFuncs.add(func);
    }

    // Called from Lua: the next string, or "" when there is none.
    public static String popPlatformFunc() {
        String func = platformFuncs.poll();
        return func == null ? "" : func;
    }
}
