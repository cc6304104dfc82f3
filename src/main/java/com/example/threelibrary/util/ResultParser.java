/*
 * Turns a server response string into a ResultBean: it optionally decrypts the text through
 * TrStatic, parses the outer structure with Gson, then converts the data field to the requested
 * class or list by re-serializing it with fastjson and parsing that JSON again with Gson. The
 * single-object entry points all go through parseBeanResult and differ only in whether decryption
 * runs and whether request params are passed.
 */
package com.example.threelibrary.util;

import com.alibaba.fastjson.JSON;
import com.example.threelibrary.model.ResultBean;
import com.google.gson.Gson;

import java.util.List;

import org.xutils.http.RequestParams;

public class ResultParser {
    /**
     * Decrypts by default; parseBeanNoProcess is the variant for plain responses.
     */
    public static <T> ResultBean<T> parseBean(String data, Class<T> clazz) {
        return parseBeanWithFlag(data, clazz, true);
    }

    /**
     * 解析单个对象数据
     * @param data
     * @param clazz
     * @param needDecrypt 是否需要解密处理
     * @param <T>
     * @return
     */
    public static <T> ResultBean<T> parseBeanWithFlag(String data, Class<T> clazz, boolean needDecrypt) {
        return parseBeanResult(null, data, clazz, needDecrypt);
    }

    /**
     * 请求同步的解析单个对象数据
     * @param params
     * @param data
     * @param clazz
     * @return
     */
    public static <T> ResultBean<T> parseBeanWithParams(RequestParams params, String data, Class<T> clazz) {
        return parseBeanResult(params, data, clazz, true);
    }

    /**
     * 完整解析逻辑：先处理响应数据，再解析为 ResultBean，并按需将 data 转为指定对象。
     * @param params 请求参数（用于同步请求的响应解密）
     * @param res 原始响应字符串
     * @param clazz 解析 data 的目标类型；为 null 时只返回外层结构
     * @param isWriteData true 表示需要先对响应数据做解密处理
     */
    public static <T> ResultBean<T> parseBeanResult(RequestParams params, String res, Class<T> clazz, boolean isWriteData) {
        if (isWriteData) {
            // With params, decryption goes through decryptResponse, which receives the request
            // params; otherwise decryptIfNeeded receives only the text.
            if (params != null) {
                res = TrStatic.decryptResponse(params, res);
            }else{
                res = TrStatic.decryptIfNeeded(res);
            }
        }
        Gson gson = new Gson();
        // Parsed against the raw class, so Gson cannot know T and data is not yet converted to
        // clazz.
        ResultBean<T> R = gson.fromJson(res, ResultBean.class);
        if (clazz == null) {
            return R;
        } else {
            // The round trip through a JSON string lets Gson rebuild the untyped data as an
            // instance of clazz.
            R.setData(gson.fromJson(JSON.toJSONString(R.getData()), clazz));
            return R;
        }
    }

    /**
     * 从服务器返回的数据中解析bean列表
     */
    public static <T> ResultBean<T> parseBeanList(String res, Class<T> clazz) {
        res = TrStatic.decryptIfNeeded(res);
        Gson gson = new Gson();
        ResultBean<T> R = gson.fromJson(res, ResultBean.class);
        // The list result built from the element class goes into dataList; the data field itself
        // is left as first parsed.
        R.setDataList((List<T>) gson.fromJson(JSON.toJSONString(R.getData()), new ListType<T>(clazz)));
        return R;
    }

    /**
     * 从服务器返回的数据中解析bean列表，不进行解密处理
     */
    public static <T> ResultBean<T> parseBeanListRaw(String res, Class<T> clazz) {
        Gson gson = new Gson();
        ResultBean<T> R = gson.fromJson(res, ResultBean.class);
        R.setDataList((List<T>) gson.fromJson(JSON.toJSONString(R.getData()), new ListType<T>(clazz)));
        return R;
    }

    /**
     * 解析单个对象数据，不进行解密处理
     * @param data
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> ResultBean<T> parseBeanNoProcess(String data, Class<T> clazz) {
        return parseBeanWithFlag(data, clazz, false);
    }
}
