/*
 * Builds a pay-order request from a PayBean on a background thread, posts it, and passes the reply
 * to a Handler. The Handler either starts the SDK payment or reports failure. The constructor
 * starts the thread at once, so creating the object sends the request. The worker and the Handler
 * share payInfo. On success the Handler overwrites its order id and user id from the reply before
 * calling Payment.doSdkPay.
 */
package com.seldenix.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.seldenix.bean.PayBean;
import com.seldenix.encrypt.AES256;
import com.seldenix.encrypt.Base64;
import com.seldenix.encrypt.MD5Encrypt;
import com.seldenix.impl.Config;
import com.seldenix.impl.Payment;
import com.seldenix.impl.SDKCallBacks;
import com.seldenix.impl.StringUtils;
import com.seldenix.impl.XSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线程请求
 */
public class TaskThread extends XSDK {
    /**
     * Form fields for the POST. They are cleared at the start of the run, so only appid, message
     * and sign are sent.
     */
    private HashMap<String, String> param = new HashMap<String, String>();
    private PayBean payInfo;
    private SDKCallBacks mCallBack;
    private Activity mActivity;

    public TaskThread(PayBean info, SDKCallBacks callBacks, final Activity ac) {
        this.payInfo = info;
        this.mCallBack = callBacks;
        this.mActivity = ac;
        // 工作线程，为主线程减轻负担
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (param != null) {
                        param.clear();
                    }
                    HttpClientUtil util = new HttpClientUtil();
                    JSONObject o = new JSONObject();
                    o.put("channelid", Config.CHANNELID);
                    o.put("userId", payInfo.getUserId());
                    o.put("goodstNo", payInfo.getProductId());
                    o.put("price", payInfo.getOrderPrice());
                    o.put("note1", payInfo.getNoteOne());
                    o.put("note2", payInfo.getNoteTwo());
                    o.put("appSerialNumber", payInfo.getOrderId());
                    o.put("nickname", payInfo.getRoleName());
                    o.put("serverid", payInfo.getZoneId());
                    o.put("goodsName", payInfo.getOrderTitle());
                    o.put("goodsNumber", payInfo.getProductCount());
                    o.put("extend", payInfo.getNoteOne());
                    String message = o.toString();
                    // The JSON is AES-encrypted and Base64-encoded, then each + becomes %2B; this
                    // escaped text is both signed and sent.
                    byte[] data = AES256.encrypt(message.getBytes(), AES256.initkey());
                    message = Base64.encode(data).replace("+", "%2B");
                    // The signature input is the appid, the escaped message and the app key,
                    // joined with no separators; its MD5 becomes the sign field.
                    String preSign = new StringBuilder(String.valueOf(Config.HD_APPID)).append(message).append(Config.HD_APPKEY).toString();
                    String sign = MD5Encrypt.MD5Encode(preSign);
                    param.put("appid", Config.HD_APPID);
                    param.put("message", message);
                    param.put("sign", sign);
                    String result = util.sendPost(GlobalParams.URL, param);
                    Message msg = new Message();
                    msg.obj = result;
                    handle.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An empty Message has a null obj, which the handler treats as failure.
                    handle.sendMessage(new Message());
                }
            }
        };
        thread.start();
    }

    private static final String SUCCESS = "1";

    /**
     * This field is initialised before the constructor body starts the thread, and the no-argument
     * constructor binds it to the constructing thread's looper, so handleMessage runs there rather
     * than on the worker.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            try {
                if (StringUtils.isNotEmpty(data)) {
                    JSONObject obj = new JSONObject(data);
                    // Only status "1" counts as success; a missing status gives an empty string
                    // and falls through to the failure callback.
                    if (obj.optString("status").equals(SUCCESS)) {
                        String orderNo = obj.optString("orderNo");
                        String userid = obj.optString("userid");
                        payInfo.setOrderId(orderNo);
                        payInfo.setUserId(userid);
                        Payment.doSdkPay(payInfo, mActivity, mCallBack);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached for null or empty data, unparsable JSON, or any other status, and reports
            // PAY_FAIL once in each case.
            mCallBack.onPayResult(SDKCallBacks.PAY_FAIL, payInfo);
        }
    };
}
