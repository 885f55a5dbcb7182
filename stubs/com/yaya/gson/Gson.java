// Stand-in for the voice SDK's bundled copy of Gson, which no registry serves: hands on to Google's Gson.
package com.yaya.gson;

public class Gson
{
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
