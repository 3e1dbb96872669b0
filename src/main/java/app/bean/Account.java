/*
 * Mutable holder of the device account. IxbeVanManager's store fills gid, rid and token from
 * preferences, and AccountRepository builds one with only gid and rid. Together the pair
 * identifies the account, and getId exposes the gid alone.
 */
package app.bean;

/**
 * The device's account as the API hands it out (login and account load): the gid/rid pair that
 * identifies it, the token, the expiry and the VIP level.
 */
public class Account {
    private String gid;
    private String rid;
    private String token;
    private long expireTime;
    private Integer vipLevel;
    private Object extra;

    /**
     * All fields start null, and expireTime starts at 0, until a setter runs.
     */
    public Account() {
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    /** The id shown to the user (menu_id) and copied from the drawer: the gid. */
    public String getId() {
        return gid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
