/*
 * Sends the login-log request to HttpAction.DOMAIN plus "user/login_log" through the inherited get
 * or post. setParams turns its arguments into a string map keyed by the PARAM_ names and hands it
 * to HttpAction.setParams, so it is called before sending. The three emulator checks travel as
 * integer text.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登陆日志：上报设备信息
 * 
 */
public class LoginLogAction extends HttpAction {
	/**
	 * Built once when the class loads from whatever HttpAction.DOMAIN holds then.
	 */
	public static final String URL = HttpAction.DOMAIN + "user/login_log";
	public static final String PARAM_APP_TOKEN = "app_token";
	public static final String PARAM_DEVICE_MODEL = "device_model";
	public static final String PARAM_DEVICE_ID = "device_id";
	public static final String PARAM_MAC = "mac";
	public static final String PARAM_DEVICE_INFO = "device_info";
	public static final String PARAM_VERSION_NAME = "version_name";
	public static final String PARAM_CPU_INFO = "cpu_info";
	public static final String PARAM_APPS = "apps";
	public static final String PARAM_QEMU_DRIVERS = "qemu_drivers";
	public static final String PARAM_QEMU_PIPES = "qemu_pipes";
	public static final String PARAM_QEMU_FILES = "qemu_files";
	public static final String PARAM_SERIAL = "serial";
	public static final String PARAM_KERNEL_VERSION = "kernel_version";
	public static final String PARAM_BASEBAND_VERSION = "baseband_version";

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	public void setParams(String appToken, String deviceModel, String deviceId, String mac,
			String deviceInfo, String versionName, String cpuInfo, String apps, int qemuDrivers,
			int qemuPipes, int qemuFiles, String serial, String kernelVersion, String basebandVersion) {
		// Each call builds a new HashMap, so parameter order is not kept and null arguments are
		// stored as null values.
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_APP_TOKEN, appToken);
		params.put(PARAM_DEVICE_MODEL, deviceModel);
		params.put(PARAM_DEVICE_ID, deviceId);
		params.put(PARAM_MAC, mac);
		params.put(PARAM_DEVICE_INFO, deviceInfo);
		params.put(PARAM_VERSION_NAME, versionName);
		params.put(PARAM_CPU_INFO, cpuInfo);
		params.put(PARAM_APPS, apps);
		// The integer flags become text, so 1 is sent as "1".
		params.put(PARAM_QEMU_DRIVERS, String.valueOf(qemuDrivers));
		params.put(PARAM_QEMU_PIPES, String.valueOf(qemuPipes));
		params.put(PARAM_QEMU_FILES, String.valueOf(qemuFiles));
		params.put(PARAM_SERIAL, serial);
		params.put(PARAM_KERNEL_VERSION, kernelVersion);
		params.put(PARAM_BASEBAND_VERSION, basebandVersion);
		super.setParams(params);
	}
}
