/*
 * Base class that Gson fills for every answer; subclasses add their own fields beside these.
 */
package app.bean;

import app.resources.UpdateInfoResponse;
import app.vpn.client.core.model.ApiDialogModels;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope every API answer shares: code (0 = ok), message, the account pair when the server
 * names it, an upgrade demand and a dialog to show. httpCode, error and body are the transport's
 * values, copied on after parsing.
 */
public class ApiResponse {
    /**
     * Boxed, so an answer without a code reads as null, not 0.
     */
    @SerializedName("code")
    private Integer code;
    /**
     * Gson accepts either "message" or "msg"; if both appear, the one read last wins.
     */
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;
    @SerializedName("gid")
    private String gid;
    @SerializedName("rid")
    private String rid;
    /**
     * Left null when the answer has no upgrade object; dialogInfo behaves the same way for
     * dialog_info.
     */
    @SerializedName("upgrade")
    private UpdateInfoResponse upgrade;
    @SerializedName("dialog_info")
    private ApiDialogModels.ApiDialogInfo dialogInfo;

    /**
     * transient makes Gson skip these three fields on both read and write. They hold only what the
     * setters put in: httpCode stays 0 and the others stay null until then.
     */
    private transient int httpCode;
    private transient String error;
    private transient String body;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public String getGid() {
        return gid;
    }

    public String getRid() {
        return rid;
    }

    public UpdateInfoResponse getUpgradeInfo() {
        return upgrade;
    }

    public ApiDialogModels.ApiDialogInfo getDialogInfo() {
        return dialogInfo;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
