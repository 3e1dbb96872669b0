/*
 * Models the line list answer for Gson: parse turns cached JSON text into it, and hasArea tells
 * whether an area code is in the list.
 */
package com.client.app.core.model;

import app.bean.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * GET /nodes answer: the area codes of the lines (first "00", the automatic choice) and the
 * version of that list, sent back as ?version= so the server can answer 304.
 */
public class ApiLineResponse extends ApiResponse {
    @SerializedName("version")
    private String version;
    @SerializedName("nodes")
    private List<String> nodes;

    /** Null when the text is empty or not a line list. */
    public static ApiLineResponse parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // Gson's syntax errors are RuntimeExceptions, so text such as "{" returns null here
            // rather than throwing.
            return new Gson().fromJson(json, ApiLineResponse.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getVersion() {
        return version;
    }

    public List<String> getNodes() {
        return nodes;
    }

    /**
     * The same list as getNodes, under another name.
     */
    public List<String> getLines() {
        return nodes;
    }

    /**
     * False for a null list or a null area.
     */
    public boolean hasArea(String area) {
        return nodes != null && area != null && nodes.contains(area);
    }
}
