/*
 * Gson model for the server's dialog text. Title and content map from JSON fields of the same
 * name, are read-only and are null when absent.
 */
package app.vpn.client.core.model;

import com.google.gson.annotations.SerializedName;

/** Dialogs the server describes in an answer ("dialog_info"). */
public class ApiDialogModels {
    public static class ApiDialogInfo {
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
