/*
 * Gson-mapped answer of login and account load, which adds token, expiry, VIP, tips, country and
 * log level to the shared envelope. The numbers are boxed, so a key missing from the JSON reads
 * back as null rather than 0, and callers must check before unboxing.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

/** Login (POST /device) and account load (PATCH /device) answer. */
public class ApiAccountResponse extends ApiResponse {
    @SerializedName("token")
    private String token;
    @SerializedName("expire_time")
    private Long expireTime;
    /**
     * Null when the answer has no "vip" object; the level is then out of reach, not 0.
     */
    @SerializedName("vip")
    private Vip vip;
    /**
     * Declared as Object, so Gson fills it with maps, lists, strings, doubles or booleans, as the
     * JSON shape dictates.
     */
    @SerializedName("extra")
    private Object extra;
    /** Registration time, epoch seconds. */
    @SerializedName("register_timer")
    private Long registerTimer;
    @SerializedName("first_login_tip")
    private String firstLoginTip;
    @SerializedName("country")
    private String country;
    @SerializedName("login_tip")
    private String loginTip;
    @SerializedName("description")
    private String description;
    @SerializedName("log_level")
    private String logLevel;

    public String getToken() {
        return token;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public Vip getVip() {
        return vip;
    }

    public Object getExtra() {
        return extra;
    }

    public Long getRegisterTimer() {
        return registerTimer;
    }

    public String getFirstLoginTip() {
        return firstLoginTip;
    }

    public String getCountry() {
        return country;
    }

    public String getLoginTip() {
        return loginTip;
    }

    public String getDescription() {
        return description;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public static class Vip {
        @SerializedName("level")
        private Integer level;

        public Integer getLevel() {
            return level;
        }
    }
}
