/*
 * Builds encoded request payloads. Each builder assembles a PARAM JSON object from index-aligned
 * name and value arrays, wraps it with a function code under "FUNC" (plus the stored "Token" for
 * the two static builders), then runs the string through Encryptor.encrypt, ByteCipher.cipher and
 * Base64. AppCode, Other and Token come from a preferences file held in a static field that the
 * constructor sets, so the static builders need an AdsClient to have been constructed first or
 * prefs is null.
 */
package com.android.main.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.main.core.ByteCipher;
import com.android.main.core.DeviceInfo;
import com.android.main.core.Encryptor;
import com.android.main.core.JsonBuilder;

import org.json.JSONObject;

/**
 * Ads Client类
 * */
public final class AdsClient {

    private Context context;
    private DeviceInfo deviceInfo;
    /**
     * Static and reassigned by every constructor call, so the static builders read the preferences
     * of whichever context constructed an AdsClient last.
     */
    private static SharedPreferences prefs;


    /**
     * 构造函数
     *
     * @param context
     */
    public AdsClient(Context context) {
        this.context = context;
        this.deviceInfo = new DeviceInfo(context);
        prefs = context.getSharedPreferences("init_QuYing",
                Context.MODE_PRIVATE);
    }

    /**
     * 创建设备信息请求数据
     *
     * @Return 经过组合加密处理后的数据
     */
    public final String buildDeviceInfoRequest() {
        String data = "";
        try {
            // name[i] pairs with value[i], so a new field must be inserted at the same index in
            // both arrays; Phone is always sent empty and Version is fixed at "1.0.2".
            String[] name = {"IMEI", "IMSI", "AndroidId", "Phone", "Other", "Version", "Model", "NetType",
                    "SysVer", "Operator", "AppCode", "Mac"};
            String[] value = {deviceInfo.getImei(), deviceInfo.getImsi(), deviceInfo.getAndroidId(), "", prefs.getString("Other", ""), "1.0.2",
                    DeviceInfo.getModel(), deviceInfo.getNetType(), DeviceInfo.getSysVer(), deviceInfo.getOperator(),
                    prefs.getString("AppCode", ""), deviceInfo.getMac()};
            JSONObject PARAM = JsonBuilder.toJsonObject(name, value);
            data = JsonBuilder.toJsonString(new String[]{"FUNC", "PARAM"}, new Object[]{"100001", PARAM});
        } catch (Exception e1) {
            // no request without the device info
            return null;
        }
        byte[] encryptResult = Encryptor.encrypt(data);
        // Base64.DEFAULT wraps output with line breaks every 76 characters and ends it with a
        // newline; callers get this text unchanged.
        data = Base64.encodeToString(ByteCipher.cipher(encryptResult), Base64.DEFAULT);
        return data;
    }

    /**
     * 创建积分查询请求数据
     *
     * @Return 经过组合加密处理后的数据
     */
    public final String buildIntegralQueryRequest() {
        String[] name = {"IMEI", "AppCode"};
        String[] value = {deviceInfo.getImei(), prefs.getString("AppCode", "")};
        JSONObject PARAM = JsonBuilder.toJsonObject(name, value);
        // Function codes differ per builder: 100001 device info, 100002 query, 100003 add, 100004
        // minus, 200001 ad status, 200002 ad click.
        String funcId = "100002";

        String data = JsonBuilder.toJsonString(new String[]{"FUNC", "PARAM"}, new Object[]{funcId, PARAM});
        byte[] encryptResult = Encryptor.encrypt(data);
        data = Base64.encodeToString(ByteCipher.cipher(encryptResult), Base64.DEFAULT);

        return data;
    }

    /**
     * 创建兑换积分请求数据
     *
     * @Return 经过组合加密处理后的数据
     */
    public final String buildIntegralMinusRequest(String integral) {
        String[] name = {"IMEI", "AppCode", "Integral"};
        // The integral string is placed into PARAM as given; no range or format check happens
        // here.
        String[] value = {deviceInfo.getImei(), prefs.getString("AppCode", ""), integral};
        JSONObject PARAM = JsonBuilder.toJsonObject(name, value);
        String funcId = "100004";

        String data = JsonBuilder.toJsonString(new String[]{"FUNC", "PARAM"}, new Object[]{funcId, PARAM});
        byte[] encryptResult = Encryptor.encrypt(data);
        data = Base64.encodeToString(ByteCipher.cipher(encryptResult), Base64.DEFAULT);

        return data;
    }
    /**
     * 创建增加积分请求数据
     *
     * @Return 经过组合加密处理后的数据
     */
    public final String buildIntegralAddRequest(String integral) {
        String[] name = {"IMEI", "AppCode", "Integral"};
        String[] value = {deviceInfo.getImei(), prefs.getString("AppCode", ""), integral};
        JSONObject PARAM = JsonBuilder.toJsonObject(name, value);
        String funcId = "100003";

        String data = JsonBuilder.toJsonString(new String[]{"FUNC", "PARAM"}, new Object[]{funcId, PARAM});
        byte[] encryptResult = Encryptor.encrypt(data);
        data = Base64.encodeToString(ByteCipher.cipher(encryptResult), Base64.DEFAULT);

        return data;
    }

    /**
     * 创建广告状态查询数据
     *
     * @Init adsId 广告ID
     * @Return 经过组合加密处理后的数据
     */
    public static String buildAdsStatusRequest(String adsId) {
        String[] name = {"AdsId", "AppCode"};
        String[] value = {adsId, prefs.getString("AppCode", "")};
        JSONObject PARAM = JsonBuilder.toJsonObject(name, value);
        String funcId = "200001";
        String tokenId = prefs.getString("Token", "");
        // Token sits between FUNC and PARAM and is an empty string when none is stored, which is
        // also the state right after DataInit.initAdList resets it.
        String data = JsonBuilder.toJsonString(new String[]{"FUNC", "Token", "PARAM"}, new Object[]{funcId, tokenId, PARAM});

        byte[] encryptResult = Encryptor.encrypt(data);
        data = Base64.encodeToString(ByteCipher.cipher(encryptResult), Base64.DEFAULT);

        return data;
    }

    /**
     * 创建广告点击统计请求数据
     *
     * @Init adsId 广告ID
     * @Return 经过组合加密处理后的数据
     */
    public static String buildAdsClickRequest(String adsId, String key) {
        String[] name = {"AdsId", "AppCode", "Number"};
        // The caller's key is sent under the name "Number".
        String[] value = {adsId, prefs.getString("AppCode", ""), key};
        JSONObject PARAM = JsonBuilder.toJsonObject(name, value);
        String funcId = "200002";
        String tokenId = prefs.getString("Token", "");
        String data = JsonBuilder.toJsonString(new String[]{"FUNC", "Token", "PARAM"}, new Object[]{funcId, tokenId, PARAM});
        byte[] encryptResult = Encryptor.encrypt(data);
        data = Base64.encodeToString(ByteCipher.cipher(encryptResult), Base64.DEFAULT);
        return data;
    }

}
