/*
 * Builds and sends POST requests to the app server through a chain of calls: setUrl, one setParams
 * form, one parser selector with a ResultResolver, optionally showProgressBar, then post.
 * Responses must be JSON objects with a boolean status. A non-blank msg is toasted, and on success
 * the data field reaches the resolver either raw, as a string, or parsed into a map or list,
 * depending on the chosen parser. Every failure path (network error, blank body, missing status,
 * status false, or malformed JSON) ends in the resolver's failure with the request code. Each
 * getInstance or getMultiInstance call overwrites the static helper that every chain method
 * returns, so one chain must finish before another begins.
 */
package com.dortanor.jianghu.c2sever;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ta.common.TAStringUtils;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.utils.JSONParser;
import com.dortanor.jianghu.utils.MD5EncodeUtil;
import com.dortanor.jianghu.utils.ProgressDialogUtils;
import com.dortanor.jianghu.utils.UserSharedPreference;
import com.dortanor.jianghu.utils.ViewUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpHelper {
    private static final String TAG = "AsyncHttpHelper";
    /**
     * Chain methods return this static field rather than this, so starting a new helper mid-chain
     * redirects the rest of the chain to the new one.
     */
    private static AsyncHttpHelper helper;
    /**
     * Static and shared by every instance; each constructor call replaces it, so parameters and
     * posting use the context of the latest helper created.
     */
    private static Context mContext = null;
    private AsyncHttpClient client = null;//客户端请求对象
    private String url = null; //url地址
    private RequestParams mParams = null; //传递的参数
    private ResultResolver mListener = null;
    private String[] mParserKeys = null;
    private int mParserCode = -2;
    private boolean isShowProgressBar;
    private ProgressDialogUtils dialog = null;

    private AsyncHttpHelper(Context context) {
        mContext = context;
        client = new AsyncHttpClient();
    }

    public static AsyncHttpHelper getInstance(Context context) {
        mContext = context;
        helper = new AsyncHttpHelper(context);
        return helper;
    }

    public static AsyncHttpHelper getMultiInstance(Context context) {
        helper = new AsyncHttpHelper(context);
        return helper;
    }

    public AsyncHttpHelper setUrl(String controller, String method) {
        // Joins the parts with an underscore; controller "user" and method "heartBeat" give Url +
        // "user_heartBeat.do".
        url = C2Sever.Url + controller + '_' + method + ".do";
        return helper;
    }

    /**
     * A null map gives empty parameters, to which the public userid and postcode are still added.
     */
    public AsyncHttpHelper setParams(@Nullable Map<String, String> params) {
        if (params != null) {
            mParams = new RequestParams(params);
        }
        else {
            mParams = new RequestParams();
        }
        addPublicParams();
        return helper;
    }

    private void addPublicParams() {
        String userId = UserSharedPreference.getParams("userid", mContext);
        String code = UserSharedPreference.getParams("code", mContext);
        // Both saved values must be non-blank; otherwise the request goes out without userid and
        // postcode. The postcode is derived from the user id and the stored code by
        // MD5EncodeUtil.postCode.
        if (!TAStringUtils.isBlank(userId) && !TAStringUtils.isBlank(code)) {
            mParams.put("userid", userId);
            String postCode = MD5EncodeUtil.postCode(userId, code);
            mParams.put("postcode", postCode);
        }
    }

    public AsyncHttpHelper setParams(String key, Object value) {
        mParams = new RequestParams(key, value);
        addPublicParams();
        return helper;
    }

    /**
     * Unlike the other single-value form, this one does not add userid and postcode.
     */
    public AsyncHttpHelper setParams(String key, File file) throws Exception {
        mParams = new RequestParams();
        mParams.put(key, file);
        return helper;
    }

    public AsyncHttpHelper setReqParams(@NonNull RequestParams params) {
        this.mParams = params;
        addPublicParams();
        return helper;
    }

    /**
     * Also skips the public parameters. Each value must be non-null and be exactly a File or a
     * String: File values are sent as files, and everything else is cast to String.
     */
    public AsyncHttpHelper setParams(String key, Map<String, Object> params) throws Exception {
        mParams = new RequestParams();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue().getClass() == File.class) {
                File file = (File) entry.getValue();
                mParams.put(entry.getKey(), file);
                Log.i("MainActivity", "mParams==" + mParams.toString() + "," + entry.getKey() + "=" + entry.getKey());
            } else {
                mParams.put(entry.getKey(), (String) entry.getValue());
                Log.i("MainActivity", entry.getKey() + "=" + entry.getValue());
            }
        }
        return helper;
    }

    public AsyncHttpHelper jsonMapParser(String[] keys, ResultResolver listener) {
        this.mParserCode = JSONParser.ParserMap;
        this.mParserKeys = keys;
        this.mListener = listener;
        return helper;
    }

    public AsyncHttpHelper jsonListParser(String[] keys, ResultResolver listener) {
        this.mParserCode = JSONParser.ParserList;
        this.mParserKeys = keys;
        this.mListener = listener;
        return helper;
    }

    public AsyncHttpHelper jsonParserString(ResultResolver listener) {
        this.mParserCode = JSONParser.ParserString;
        this.mListener = listener;
        return helper;
    }

    public AsyncHttpHelper jsonParser(ResultResolver listener) {
        this.mParserCode = JSONParser.NullParser;
        this.mListener = listener;
        return helper;
    }
    public AsyncHttpHelper showProgressBar(){
        isShowProgressBar=true;
        return helper;
    }

    /**
     * requestCode is only logged and echoed back to the resolver, so one resolver can tell several
     * requests apart.
     */
    public void post(final int requestCode) {

        Log.i(TAG, "第" + requestCode + "次网络操作的url==" + url);
        if (isShowProgressBar) {
             // Showing the progress bar requires mContext to be a BaseActivity.
             dialog = ProgressDialogUtils.getInstance((BaseActivity) mContext);
            dialog.showPDialog(true);
        }
        // Requests time out after 5000 ms, which reaches onFailure.
        client.setTimeout(5000);

        client.post(mContext, url, mParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                JSONObject data;
                Log.i(TAG, "第" + requestCode + "次网络操作返回的JSON结果：" + content);
                try {
                    if (TAStringUtils.isBlank(content)) {
                        Log.e(TAG, "你这玩笑开大了啊，啥都没给我返回啊");
                        if (mListener != null) {
                            mListener.failure(requestCode);
                        }
                        return;
                    }
                    data = new JSONObject(content);
                    if (!data.has(C2Sever.Status)) {
                        Log.e(TAG, "连Status值都没有，你让我干啥");
                        if (mListener != null) {
                            mListener.failure(requestCode);
                        }
                        return;
                    }
                    boolean success = data.getBoolean(C2Sever.Status);

                    // The message is toasted whether status is true or false.
                    if (!data.has(C2Sever.Message) || TAStringUtils.isBlank(data.getString(C2Sever.Message))) {
                        Log.w(TAG, "是不是没啥话说，Message都没有啦");
                    } else {
                        String msg = data.getString(C2Sever.Message);
                        ViewUtils.showToast(msg, mContext);
                    }

                    if (success) {
                        Object result = null;
                        try {
                            switch (mParserCode) {
                                // NullParser passes the whole response object, not only data. The
                                // early return still runs the finally block, which hides the
                                // dialog.
                                case JSONParser.NullParser:
                                    Log.i(TAG, "结果不解析直接输出");
                                    Log.i(TAG, "成功后数据为:" + data.toString());
                                    if (mListener != null)
                                        mListener.success(data, requestCode);
                                    return;
                                case JSONParser.ParserString:
                                    result = JSONParser.parseString(C2Sever.Data, data);
                                    Log.i(TAG, "解析String字符串");
                                    break;
                                case JSONParser.ParserMap:
                                    // The map and list parsers need data to be a JSON array; any
                                    // other shape throws and is caught below.
                                    result = JSONParser.parseMap(mParserKeys, data.getJSONArray(C2Sever.Data));
                                    Log.i(TAG, "解析HashMap");
                                    break;
                                case JSONParser.ParserList:
                                    Log.i(TAG, "解析List集合");
                                    result = JSONParser.parseList(mParserKeys, data.getJSONArray(C2Sever.Data));
                                    break;
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "解析Data字段数据发生异常:" + e.toString());
                        }
                        if (result != null) {
                            Log.i(TAG, "成功后数据为:" + result.toString());
                        }
                        else {
                            Log.i(TAG, "成功后数据为空");
                        }
                        if (mListener != null) {
                            mListener.success(result, requestCode);
                        }
                    } else {
                        // A false status counts as failure even if data is present.
                        Log.i(TAG, "服务器返回状态为false，因此此次操作失败——————");
                        if (mListener != null) {
                            mListener.failure(requestCode);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "解析总数据出现异常:" + e.toString());
                    if (mListener != null) {
                        mListener.failure(requestCode);
                    }
                    return;
                } finally {
                    if (isShowProgressBar) {
                        dialog.hidePDialog();
                    }
                }
            }


            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.e(TAG, "网络返回失败了——————" + error.toString());
                if (mListener != null) {
                    mListener.failure(requestCode);
                }
                // onFailure is outside that finally block, so it hides the dialog itself.
                if (isShowProgressBar) {
                    dialog.hidePDialog();
                }
            }
        });
    }

    /**
     * Uses request code 0 for callers that do not need to tell requests apart.
     */
    public void post() {
        post(0);
    }
}
