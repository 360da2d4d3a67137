/*
 * Bridges JavaScript calls from a Cordova web view to native login storage and in-app navigation.
 * execute routes each action name to a private handler. The login handlers delegate to the
 * LoginManager singleton and answer at once. The navigation handlers parse a JSON string argument
 * and send a broadcast limited to this app's package, using the static context that initialize
 * must have set. openWebView leaves its callback unanswered and keeps it in the static
 * currentCallbackContext.
 */
package com.calbetor.mobilelogin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renroren.jrh.login.utils.LoginManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileLogin extends CordovaPlugin {
    private String TAG = MobileLogin.class.getSimpleName();
    /**
     * Set from the web view in initialize; being static, it holds whichever context was set last.
     */
    public static Context context;
    /**
     * Holds the callback of the most recent openWebView call; each newer call overwrites it.
     */
    public static CallbackContext currentCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        context = webView.getContext();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        if(action.equals("saveLoginInfo")) {
            String loginInfo = args.getString(0);
            this.saveLoginInfo(loginInfo,callbackContext);
        } else if(action.equals("getLoginInfo")) {
            this.getLoginInfo(callbackContext);
        } else if(action.equals("deleteLoginInfo")){
            this.deleteLoginInfo(callbackContext);
        }else if(action.equals("openActivity")){
            String url = args.getString(0);
            this.openActivity(url,callbackContext);
        }else if(action.equals("openWebView")) {
            String urlString = args.getString(0);
            this.openWebView(urlString, callbackContext);
        }else {
            ret = false;
        }
        return ret;
    }

    private void saveLoginInfo(String loginInfo, CallbackContext callbackContext){
        // A null or empty string and a false result from LoginManager both end with the same error
        // message, so the caller cannot tell these cases apart.
        if (loginInfo != null && loginInfo.length() > 0) {
            if(LoginManager.getInstance().saveLoginInfo(loginInfo)){
                callbackContext.success();
            }else{
                callbackContext.error("Expected one non-empty string argument.");
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
    private void getLoginInfo(CallbackContext callbackContext){
        JSONObject loginInfoJson = LoginManager.getInstance().getLoginInfo();
        // Sends whatever JSONObject LoginManager returns as the success payload.
        callbackContext.success(loginInfoJson);
    }
    private void deleteLoginInfo(CallbackContext callbackContext){
        LoginManager.getInstance().deleteLoginInfo();
        callbackContext.success();
    }

    private void openActivity(String jsonSting, CallbackContext callbackContext){
        try {
            // The argument is a JSON string with a url key; malformed JSON or a missing url throws
            // JSONException, which is reported through the error callback.
            JSONObject jsonObject = new JSONObject(jsonSting);
            String url =  jsonObject.getString("url");
            Intent mIntent = new Intent("action_activity");
            // Limiting the broadcast to this app's package keeps other apps from receiving it.
            mIntent.setPackage(context.getPackageName());
            mIntent.putExtra("activityurl",url);
            context.sendBroadcast(mIntent);
            // Success only means the broadcast was sent, not that any activity opened.
            callbackContext.success();
        }catch (JSONException e) {
            Log.e(TAG, e.toString());
            callbackContext.error(e.getMessage());
        }
    }

    private void openWebView(String jsonSting, CallbackContext callbackContext){
        try {
            JSONObject jsonObject = new JSONObject(jsonSting);
            // All three keys, url, htmldata and title, are required; getString throws if any is
            // missing, before the callback is stored.
            String url =  jsonObject.getString("url");
            String htmlData = jsonObject.getString("htmldata");
            String title = jsonObject.getString("title");
            // No success is sent in this method, so the callback stays pending in the static
            // field.
            currentCallbackContext = callbackContext;
            Intent mIntent = new Intent("action_custom");
            mIntent.setPackage(context.getPackageName());
            mIntent.putExtra("activityurl",url);
            mIntent.putExtra("title",title);
            mIntent.putExtra("htmldata",htmlData);
            context.sendBroadcast(mIntent);
        }catch (JSONException e) {
            Log.e(TAG, e.toString());
            callbackContext.error(e.getMessage());
        }
    }
}
