/*
 * Holds an account as the login service describes it: its identity, a token and its expiry, the
 * phone and binding, the verification and age flags, and the session's device. Only token, expire,
 * phone and bind have setters, so these are the only values callers can change after the response
 * arrives; the other fields are read-only through this class.
 */
package com.pririzo.loginlib.response;

/**
 * The login service's account data, saved as JSON by YHLogin. onlineData describes the device
 * that holds the account's session.
 */
public class YHLoginResponse {
    protected String userId;
    protected String token;
    protected long expire;
    protected String phone;
    /**
     * bind and phone are separate fields, and nothing here keeps them consistent.
     */
    protected boolean bind;
    protected boolean verified;
    /**
     * adult is kept apart from verified, and nothing here derives one from the other.
     */
    protected boolean adult;
    /**
     * True when this login created the account.
     */
    protected boolean newAccount;
    protected OnlineData onlineData;

    /**
     * Nested value with getters only, which names a device by id, name, hardware name and type.
     */
    public static class OnlineData {
        protected String uuid;
        protected String deviceName;
        protected String hardWareName;
        protected String deviceType;

        public String getUuid() {
            return uuid;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getHardWareName() {
            return hardWareName;
        }

        public String getDeviceType() {
            return deviceType;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public OnlineData getOnlineData() {
        return onlineData;
    }
}
