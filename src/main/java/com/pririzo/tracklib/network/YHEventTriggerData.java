package com.pririzo.tracklib.network;

/**
 * One entry of the tracker's "trigger" list; nothing reads its fields yet.
 */
public class YHEventTriggerData {
}
