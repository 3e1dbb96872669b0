/*
 * Models the notice answer for Gson: items holds each notice as received, and each NotifyItem
 * carries a read flag the app sets itself.
 */
package com.core.logic.base.api;

import app.bean.ApiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** GET /app/notice answer: the notices. */
public class ApiNotifyResponse extends ApiResponse {
    /**
     * Null when the answer has no items field.
     */
    @SerializedName("items")
    private List<NotifyItem> items;

    public List<NotifyItem> getItems() {
        return items;
    }

    /** One notice; type is "normal", "discounts" or another (warning) kind. */
    public static class NotifyItem {
        @SerializedName("id")
        private String id;
        @SerializedName("number")
        private String number;
        @SerializedName("type")
        private String type;
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        /**
         * Absent from the JSON, popup stays false.
         */
        @SerializedName("popup")
        private boolean popup;
        /** Local state: the user opened it (its number is stored). */
        private transient boolean read;

        public String getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public boolean isPopup() {
            return popup;
        }

        public boolean isRead() {
            return read;
        }

        /**
         * Being transient, read is skipped by Gson both ways, so it is false after every parse and
         * is not written to the cache; it must be set again after each load.
         */
        public void setRead(boolean read) {
            this.read = read;
        }
    }
}
