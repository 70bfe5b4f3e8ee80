/*
 * Shares a web page link, with title, description and a thumbnail, to the WeChat timeline through
 * the com.tencent.mm SDK, and toasts the outcome. A caller takes the shared instance from
 * getInstance and calls one of the initWeChat overloads. Each overload stores the share data in
 * fields, checks that the com.tencent.mm package is installed, registers the app id through
 * regToWx and then sends. regToWx must succeed before either send method runs, because both read
 * the api field it sets. onResp maps the SDK result code to a toast over the activity stored by
 * the last initWeChat call.
 */
package com.calrevio.fintv.share.wechat;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.calrevio.fintv.R;
import com.calrevio.fintv.setting.AppSetting;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

public class WeChatShareControl implements IWXAPIEventHandler{
	/**
	 * Created lazily by getInstance and shared by every caller, so the fields below hold the data
	 * of whichever initWeChat call ran last.
	 */
	public static WeChatShareControl instance = null;
	private String content = null;
	private String title = null;
	private String ImagePath = null;
	private String url = null;
	
	
	private Activity activity = null;
	private Button btnTest = null;
	
	private IWXAPI api;
    /**
     * Side of the square thumbnail that sendMsg makes from the bundled icon; sendMsgWithImage uses
     * THUMB_WIDTH by THUMB_HEIGHT instead.
     */
    private static final int THUMB_SIZE = 150;
    private static final int THUMB_WIDTH = 200;
	private static final int THUMB_HEIGHT = 150;
	
    public static WeChatShareControl getInstance(){
    	if(instance == null){
    		instance = new WeChatShareControl();
    	}
    	
    	return instance;
    }
    
    public boolean checkExist( Activity act ){
    	boolean haveWeChat = true;
        try {
            // getApplicationInfo throws NameNotFoundException when no package of that name is
            // installed, and that is the only path to a false result.
            act.getPackageManager().getApplicationInfo("com.tencent.mm", 0);
        } catch ( PackageManager.NameNotFoundException e) {
        	haveWeChat = false;
        }
        return haveWeChat;
    }

    public void initWeChat( String content, String title, String url, Activity act )
    {
    	this.content = content;
    	this.title = title;
    	this.url = url;
    	// ImagePath is cleared here, so this overload goes on to sendMsg with the bundled icon
    	// rather than sendMsgWithImage.
    	this.ImagePath = null;
    	this.activity = act;
    	
    	boolean haveWeChat = checkExist( activity );
        if(haveWeChat){
    		// A failed registration sends nothing and shows no message; only a missing package
    		// gets the toast.
    		if(regToWx()){
    		if( this.ImagePath != null )
    			sendMsgWithImage();
    		else
        		sendMsg();
    		}
    	}else{
    		Toast.makeText(activity, activity.getString(R.string.no_wechat), 1000).show();
    	}
    }
    
    public void initWeChat( String content, String title, String url, String imgPath, Activity act )
    {
    	this.content = content;
    	this.title = title;
    	this.url = url;
    	// A non-null imgPath routes to sendMsgWithImage, which itself falls back to sendMsg when
    	// the file cannot be decoded.
    	this.ImagePath = imgPath;
    	this.activity = act;
    	boolean haveWeChat = checkExist( activity );
        if(haveWeChat){
    		if(regToWx()){
    		if( this.ImagePath != null )
    			sendMsgWithImage();
    		else
        		sendMsg();
    		}
    	}else{
    		Toast.makeText(activity, activity.getString(R.string.no_wechat), 1000).show();
    	}
    }

    public boolean regToWx(){
    	boolean flag = false;
    	// A new IWXAPI replaces the field on each call, and the result is registerApp's own
    	// success flag.
    	api = WXAPIFactory.createWXAPI(activity, AppSetting.wechat_appid, false);
		if(api.registerApp(AppSetting.wechat_appid)){
			Log.i("WeChatShareActivity", "Success");
			flag = true;
		}else{
			Log.i("WeChatShareActivity", "Fail");
		}
		return flag;
    }
    
    public void sendMsgWithImage()
	{		
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		localWXWebpageObject.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = localWXWebpageObject;
		// An ImagePath that names no decodable image file falls back to sendMsg. The full bitmap is
		// recycled once the 200x150 thumbnail has been made from it.
		Bitmap bmp = BitmapFactory.decodeFile( ImagePath );
		if( bmp == null ){
			sendMsg();
			return;
		}
		// Scaled to a fixed 200x150, so a source with another aspect ratio is stretched; for
		// example, 400x400 becomes 200x150.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH, THUMB_HEIGHT, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		msg.title = title;
		msg.description = content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// share to timeline
		req.scene = 1;
		api.sendReq(req);
	}
	
	public void sendMsg()
	{	
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		localWXWebpageObject.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = localWXWebpageObject;
		
		// The thumbnail comes from the bundled icon_256 drawable, scaled to 150x150.
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_256);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		msg.title = title;
		msg.description = content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// share to timeline
		req.scene = 1;
		api.sendReq(req);
	}
	
	
	
	private String buildTransaction(final String type) {
		// Tags the request with type plus the current milliseconds; for example, type img at 12345
		// ms gives img12345, and a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}




	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}

	}


	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// Only the three listed codes get their own message; any other errCode shows the
		// unknown-error string.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.wechat_errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.wechat_errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.wechat_errcode_deny;
			break;
		default:
			result = R.string.wechat_errcode_unknown;
			break;
		}

		Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
	
	}
}
