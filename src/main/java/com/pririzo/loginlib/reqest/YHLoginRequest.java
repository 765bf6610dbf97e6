/*
 * Builds the device-login request. The constructor collects device identifiers, and params() names
 * the fields that form the request, including app and timestamp, which are not declared here. In
 * random-account mode, fresh UUIDs replace the IMEI and Android ID. No MAC, OAID or GAID is
 * collected in that mode.
 */
package com.pririzo.loginlib.reqest;

import android.content.Context;

import com.google.gson.JsonObject;
import com.pririzo.core.YHCore;
import com.pririzo.core.device.DeviceInfo;
import com.pririzo.core.device.Reflection;
import com.pririzo.core.util.Utils;
import com.pririzo.core.util.YHFactory;
import com.pririzo.loginlib.YHLogin;

import java.util.Map;
import java.util.UUID;

public class YHLoginRequest extends YHBaseRequest {

	protected String os;
	protected String imei;
	protected String aid;
	protected String mac;
	/**
	 * Default to "" so they stay empty in random mode or when the lookup yields nothing.
	 */
	protected String gaid = "";
	protected String oaid = "";
	protected String uuid;
	protected String third_open_id;
	protected String third_part;
	protected JsonObject third_extra;

	public YHLoginRequest(String app, String appKey, Context context) {
		super(app, appKey);
		DeviceInfo deviceInfo = YHLogin.getInstance().getDeviceInfo();
		this.os = "Android";
		Map<String, String> imeiParams = Reflection.getImeiParameters(context, YHFactory.getLogger());
		if(imeiParams == null){
			this.imei = "";
		}
		// New UUIDs on every construction, so each request carries different IMEI and Android ID
		// values.
		if (YHCore.getInstance().isRandomAccount()){
			this.imei = UUID.randomUUID().toString();
			this.aid = UUID.randomUUID().toString();
			this.mac = null;
		}else{
			// A null map or a missing "imei" key both give "".
			this.imei = imeiParams != null && imeiParams.get("imei") != null ? imeiParams.get("imei") : "";
			String androidId = Utils.getAndroidId(context);
			this.aid = androidId != null? androidId : "";
			this.mac = Utils.getMacAddress(context);
			Map<String, String> oaidParams = Reflection.getOaidParameters(context, YHFactory.getLogger());
			if (oaidParams != null){
				// If the map lacks an "oaid" key, this sets null over the "" default.
				this.oaid = oaidParams.get("oaid");
			}
			// deviceInfo is dereferenced only here, so it must be non-null outside random mode.
			if (deviceInfo.playAdId != null){
				this.gaid = deviceInfo.playAdId;
			}
		}

		// Normalises a null MAC, from random mode or a failed lookup, to "".
		this.mac = this.mac != null?this.mac:"";

		// Taken from Utils in both modes, unlike the other identifiers.
		this.uuid = Utils.getUUID(context);
	}

	/**
	 * third_extra is not listed, so it is not among the named request fields.
	 */
	@Override
	public String[] params() {
		return new String[] { "app", "os", "imei", "aid", "mac", "third_open_id", "third_part", "timestamp", "gaid", "oaid", "uuid" };
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getGaid() {
		return gaid;
	}

	public String getOaid() {
		return oaid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setOaid(String oaid) {
		this.oaid = oaid;
	}

	public void setGaid(String gaid) {
		this.gaid = gaid;
	}

	public String getThird_open_id() {
		return third_open_id;
	}

	public void setThird_open_id(String third_open_id) {
		this.third_open_id = third_open_id;
	}

	public String getThird_part() {
		return third_part;
	}

	public void setThird_part(String third_part) {
		this.third_part = third_part;
	}

	public JsonObject getThird_extra() {
		return third_extra;
	}

	public void setThird_extra(JsonObject third_extra) {
		this.third_extra = third_extra;
	}

}
