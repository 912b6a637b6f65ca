/*
 * Runs a Sina Weibo share on behalf of a host Activity, which forwards its lifecycle callbacks
 * here. onCreate hides the title bar and calls doShare. doShare reads the platform from the
 * launching intent, registers a Weibo API with the app id from SPHelper, and hands the static
 * shareData to SinaShare if the Weibo client is installed. The Weibo client's reply comes back
 * through onNewIntent, and onResponse turns it into a call on the static listener and closes the
 * activity. The caller must set shareData and listener before launch; onDestroy clears them.
 */
package com.lorvirex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.lorvirex.common.base.MWActivity;
import com.lorvirex.common.util.SPHelper;
import com.lorvirex.common.util.Util;
import com.lorvirex.share.ErrorInfo;
import com.lorvirex.share.domain.BMPlatform;
import com.lorvirex.share.domain.ShareData;
import com.lorvirex.share.domain.SinaShare;
import com.lorvirex.share.listener.BMShareListener;

/**
 * description：分享中转activity
 */
public class ShareWeiboActivity implements IWeiboHandler.Response,MWActivity.AdActivityImplementation {

    private final int BACK_ID            = 140901;// 返回按钮控件的ID
    private final int SHAREBT_ID         = 140902;// 分享按钮控件的ID

    /**
     * Static so the launcher can set it before starting the activity. Any later launch overwrites
     * it.
     */
    public static ShareData shareData                       = null;
    /**
     * Called from onResponse. Because it is cleared in onDestroy, each callback there is
     * null-checked.
     */
    public static BMShareListener listener           		= null;

    /**
     * The host activity. Every UI call and finish() goes through it.
     */
    private Activity mActivity;
    private String shortUrl;
    private String realUrl;
    /**
     * Set in doShare. onNewIntent passes responses to the Weibo API only when this equals
     * PLATFORM_SINAWEIBO.
     */
    private BMPlatform platform;

    private SinaShare sinaShare;

    // 微博分享handle
    private IWeiboShareAPI iWeiboShareAPI = null;
    
    public ShareWeiboActivity(Activity activity) {
		this.mActivity = activity;
	}

    @Override
    public void onCreate() {
        
    	// requestWindowFeature must run before any content is set, so it comes ahead of the share.
    	mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
 
    	doShare();
    	
    }
    
    /**
     * 执行分享
     */
    protected void doShare() {
    	// The launching intent must carry extras; if getExtras() returns null, this line throws.
    	platform = (BMPlatform) this.mActivity.getIntent().getExtras().get("platform");
    	shortUrl = this.mActivity.getIntent().getExtras().getString("shortUrl");
    	realUrl = this.mActivity.getIntent().getExtras().getString("realUrl");
    	boolean isSkipInstalledHandle = this.mActivity.getIntent().getExtras().getBoolean("sinaWeiboIsNoKeyShare");
    	
    	// The API is registered before the install check, and onNewIntent later depends on it
    	// being non-null.
    	String weiBoAppId = SPHelper.create().getShareSinaAppId();
    	//实例化微博对象
    	iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, weiBoAppId);
    	//注册到新浪微博
    	iWeiboShareAPI.registerApp();
    		// If the client is missing, the user sees a toast and the activity closes without any
    		// listener callback.
    		if(iWeiboShareAPI.isWeiboAppInstalled()){
    			sinaShare = new SinaShare(mActivity,shareData);
    			sinaShare.shareToSina();
    		}else{
    			Toast.makeText(mActivity, "未安装新浪微博或微博版本过低。。。", Toast.LENGTH_SHORT).show();
    			mActivity.finish();
    		}
	}



	/**
	 * The Weibo client returns here with a new intent. setIntent keeps getIntent() current, and
	 * doShare must already have run.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		mActivity.setIntent(intent);
		if(platform == BMPlatform.PLATFORM_SINAWEIBO){
			iWeiboShareAPI.handleWeiboResponse(intent, this);//当应用程序被激活时，接受微博请求
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	// 微博响应
	@Override
	public void onResponse(BaseResponse baseResp) {
		// An errCode matching none of these cases skips every callback but still reaches finish().
		switch (baseResp.errCode) {     //根据返回结果来处理
            case WBConstants.ErrorCode.ERR_OK:
                if(listener != null){
                	ErrorInfo error = new ErrorInfo();
					error.setErrorMessage(baseResp.errMsg);
                	listener.onSuccess(BMPlatform.getPlatformName(BMPlatform.PLATFORM_SINAWEIBO));
                }
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                if(listener != null){
                	listener.onCancel();
                }
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                // A failure whose message equals exactly this string re-registers the app and
                // shows a toast instead of calling onError.
                if("auth faild!!!!".equals(baseResp.errMsg)){
                	//授权失败,请重新获取授权
                	Toast.makeText(mActivity, "授权失败,请重新获取授权...", Toast.LENGTH_SHORT).show();
                	iWeiboShareAPI.registerApp();
                }else{
                    if(listener != null){
                    	ErrorInfo error = new ErrorInfo();
    					error.setErrorMessage(baseResp.errMsg);
                    	listener.onError(error);
                    }
                }
                break;
        }
		// Every response path closes the activity.
		mActivity.finish();
	}

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRestart()
    {
        // Returning to this stopped activity dismisses any dialog and closes it.
        Util.dismissDialog();
        mActivity.finish();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    	// Clears the statics so the next share starts empty and the listener is not held after the
    	// activity ends.
    	Util.dismissDialog();

        shareData   = null;
        listener    = null;
    }

	public void interacted() {
		
	}

	public WebView getWebView() {
		return null;
	}
}
