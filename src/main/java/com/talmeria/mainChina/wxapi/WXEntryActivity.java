/*
 * Receives WeChat SDK callbacks for an authorization request and closes itself after each one.
 * handleIntent, called from onCreate and again from onNewIntent, passes the incoming intent to
 * onReq or onResp. On success the returned code is placed in static StaticString fields for other
 * code to read later. Denial and cancellation each show a toast.
 */
package com.talmeria.mainChina.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.talmeria.model.StaticString;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Values compared with resp.errCode in onResp.
     */
    private static final int ERR_AUTH_DENIED = -4;
    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        this.api.registerApp("YOUR_WECHAT_APP_ID");
        this.api.handleIntent(getIntent(), this);
        Log.e("wt", "wx");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("WXEntryActivity", "onReq--->0k");
        // Requests that come from WeChat are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("weixinLogin--->onResp", "resp--->ok");
        switch (resp.errCode) {
            case ERR_AUTH_DENIED:
                Log.e("onResp", "errCode--->-4--->refuse");
                Toast.makeText(getApplicationContext(), "已拒绝微信授权！", Toast.LENGTH_SHORT).show();
                break;
            case ERR_USER_CANCEL:
                Log.e("onResp", "errCode--->-2--->cancel");
                Toast.makeText(getApplicationContext(), "已取消微信授权！", Toast.LENGTH_SHORT).show();
                break;
            case ERR_OK:
                // Only a successful response is read as a SendAuth.Resp to get its code.
                String code = ((SendAuth.Resp) resp).code;
                Log.e("onResp", "errCode--->0--->success");
                // The code is assigned before the flag is raised, so code that sees isGetWxCode
                // true on this thread finds the code already set.
                StaticString.wxLoginCode = code;
                StaticString.isGetWxCode = true;
                break;
        }
        // Other error codes get no toast and still reach this finish.
        finish();
    }
}
