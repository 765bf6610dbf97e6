/*
 * Plain bean that pairs a payments JsonObject, kept as a raw Gson tree rather than typed objects,
 * with a version string.
 */
package com.pririzo.paylib.config;

import com.google.gson.JsonObject;

public class PayConfigResponse {

    JsonObject payments;
    String version;

    public JsonObject getPayments() {
        return payments;
    }

    public void setPayments(JsonObject payments) {
        this.payments = payments;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
