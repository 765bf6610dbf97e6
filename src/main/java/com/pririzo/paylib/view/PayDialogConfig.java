/*
 * Mutable holder of what a purchase needs: product id, price, consumable flag, extra and payload
 * strings, a display name, a language id and the result callback. Every field except callback has
 * a getter and a setter. callback has a setter but no getter, and its field is package-private, so
 * only this package can read it.
 */
package com.pririzo.paylib.view;

import com.pririzo.paylib.event.YHPayCallback;

/**
 * What the pay dialog shows and passes on to doPay. Language id 1 is Chinese.
 */
public class PayDialogConfig {
    String productId;
    String price;
    boolean consumable;
    String extra;
    String payload;
    String name;
    /**
     * languageId stays 0 until it is set, and 0 is not the Chinese id 1.
     */
    int languageId;
    YHPayCallback callback;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public void setConsumable(boolean consumable) {
        this.consumable = consumable;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public void setCallback(YHPayCallback callback) {
        this.callback = callback;
    }
}
