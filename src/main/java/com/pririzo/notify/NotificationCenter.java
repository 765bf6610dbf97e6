/*
 * A lazily created singleton that fans out ad, login and payment callbacks. Listeners are kept in
 * three insertion-ordered maps keyed by strings the caller chooses. ad(), app() and payment() each
 * return a dynamic proxy. Each method on that proxy copies the matching map's values while holding
 * the lock, then calls the same method on each listener outside the lock.
 */
package com.pririzo.notify;

import com.pririzo.interfaces.callback.AdCallbackInterface;
import com.pririzo.interfaces.callback.AppCallbackInterface;
import com.pririzo.interfaces.callback.PaymentCallbackInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the listeners of ad, app (login) and payment events by key; one key may hold one listener
 * of each kind, and unRegister drops all of them. ad(), app() and payment() call every listener of
 * that kind in the order they were registered.
 */
public class NotificationCenter {
    private static NotificationCenter instance;

    private final Map<String, AdCallbackInterface> adCallbacks = new LinkedHashMap<>();
    private final Map<String, AppCallbackInterface> appCallbacks = new LinkedHashMap<>();
    private final Map<String, PaymentCallbackInterface> paymentCallbacks = new LinkedHashMap<>();

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    /**
     * Registering an existing key again replaces that key's listener of this kind but keeps its
     * original place in the order, because LinkedHashMap keeps insertion order when a key is put
     * again.
     */
    public synchronized void register(String key, AdCallbackInterface callback) {
        adCallbacks.put(key, callback);
    }

    public synchronized void register(String key, AppCallbackInterface callback) {
        appCallbacks.put(key, callback);
    }

    public synchronized void register(String key, PaymentCallbackInterface callback) {
        paymentCallbacks.put(key, callback);
    }

    public synchronized void unRegister(String key) {
        adCallbacks.remove(key);
        appCallbacks.remove(key);
        paymentCallbacks.remove(key);
    }

    public AdCallbackInterface ad() {
        return broadcast(AdCallbackInterface.class, adCallbacks);
    }

    public AppCallbackInterface app() {
        return broadcast(AppCallbackInterface.class, appCallbacks);
    }

    public PaymentCallbackInterface payment() {
        return broadcast(PaymentCallbackInterface.class, paymentCallbacks);
    }

    private <T> T broadcast(Class<T> type, Map<String, T> callbacks) {
        // A new proxy is built on each call; every method of the three interfaces returns void, so
        // returning null fits them all.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            ArrayList<T> listeners;
            synchronized (this) {
                // The snapshot, taken under the lock, lets listeners register or unregister during
                // a broadcast without a ConcurrentModificationException; such changes apply from
                // the next call.
                listeners = new ArrayList<>(callbacks.values());
            }
            for (T listener : listeners) {
                // If a listener throws, invoke raises InvocationTargetException and the remaining
                // listeners are skipped; for methods with no arguments args is null, which invoke
                // accepts.
                method.invoke(listener, args);
            }
            return null;
        }));
    }
}
