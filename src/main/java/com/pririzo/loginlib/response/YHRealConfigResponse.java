package com.pririzo.loginlib.response;

/**
 * Real-name config: open switches the check on, force refuses unverified play, heart is the
 * polling period in seconds, notAdult and notVerified are week schedules (7 days of 48 half-hours,
 * "1" allows play).
 */
public class YHRealConfigResponse {
    protected boolean open;
    protected boolean force;
    protected int heart;
    protected String notAdult;
    protected String notVerified;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public String getNotAdult() {
        return notAdult;
    }

    public void setNotAdult(String notAdult) {
        this.notAdult = notAdult;
    }

    public String getNotVerified() {
        return notVerified;
    }

    public void setNotVerified(String notVerified) {
        this.notVerified = notVerified;
    }
}
