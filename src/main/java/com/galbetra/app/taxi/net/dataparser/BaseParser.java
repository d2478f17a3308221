/*
 * Base for JSON reply parsers: the constructor reads the whole stream into data, then pulls the
 * success flag and message into a General before any subclass code runs. parseAndPrintData shows
 * that message as a toast on failure when asked to, then calls the subclass's parseData, which
 * reads the same data string.
 */
package com.galbetra.app.taxi.net.dataparser;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbetra.androidapi.util.DebugUtil;
import com.galbetra.androidapi.util.ToastUtil;
import com.galbetra.app.taxi.model.General;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * <p/>
 * 此类为数据解析类的基类，封装了解析数据和检查服务器返回状态并弹出相应的Toast的相关方法。
 */
public abstract class BaseParser {
    protected String data;
    private General generalData;
    private boolean isShowErr;//如果返回错误是否显示弹出窗口
    protected Context context = null;

    public BaseParser(Context context, InputStream is, boolean isShowErr) {
        this.data = StreamToString(is);
        this.context = context;
        this.isShowErr = isShowErr;
        // Must follow the read above, because getInfoAndStatus reads data and may trim it.
        generalData = getInfoAndStatus();
    }

    /**
     * readLine drops line breaks, so a multi-line body is joined into one line; a read error
     * returns whatever text was read so far, possibly empty. The stream is closed either way.
     */
    private String StreamToString(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        String result = null;
        try {
            BufferedReader bf = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            while ((result = bf.readLine()) != null) {
                sb.append(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();

    }

    /**
     * 本方法会检测服务器返回的错误并弹出相应的提示，然后调用对应的方法进行解析
     */
    public Object parseAndPrintData() {

        DebugUtil.printDebugInfo("result-->" + data);

        int status = generalData.success;
        final String info = generalData.message;
        // A success value of 0 counts as failure; with a null or empty message no toast is shown.
        if (isShowErr && status == 0 && info !=null && !info.equals("")){
            //若请求失败，打印相应的消息
            Activity ac = (Activity)context;
            ac.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtil.showToast(context, info);
                }
            });

        }
        //继续进行相应的数据解析
        return parseData();
    }

    private General getInfoAndStatus() {
        General getVerify = new General();
        try {
            Type listType = new TypeToken<General>() {
            }.getType();
            JSONObject jsonObject = null;
            if (data.startsWith("{")) {
                jsonObject = new JSONObject(data);
            } else {
                data = data.substring(data.indexOf("{"));
                jsonObject = new JSONObject(data);
            }
            if (jsonObject != null) {
                Gson gson = new Gson();
                getVerify = gson.fromJson(jsonObject.toString(), listType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getVerify;
    }

    public int getSuccess() {

        // Gives 0 and null when no General is held.
        return generalData != null ? generalData.success : 0;
    }

    public String getMessage() {

        return generalData != null ? generalData.message : null;
    }

    /**
     * 本方法会根据成功时服务器返回的数据进行解析
     */
    protected abstract Object parseData();

}
