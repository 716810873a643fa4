/*
 * Hosts the shop page in a WebView and exposes this activity to page script as "android" so the
 * page can start a checkout. When myUrl first finishes loading, the user's details are pushed into
 * the page through setUserInfo. The page's pay call stores the order ids, logs into the shop, and
 * fetches the order total. Type "2" then goes through aliPay and mhandler, and any other type
 * shows a password popup whose finished input calls payForOrder. Outcomes return to the page
 * through common.showResult.
 */
package com.talmeno.lelewl.activity.shopping;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jungly.gridpasswordview.GridPasswordView;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.shop.GetOrderInfoApi;
import com.talmeno.api.network.shop.PayOrderInfoApi;
import com.talmeno.api.response.JavaResponse1;
import com.talmeno.api.response.shop.GetOrderInfoResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.alipay.PayResult;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.PayBean;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.PayUtil;
import com.talmeno.lelewl.utils.SoftKeyboardUtil;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.Param;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import java.util.ArrayList;
import java.util.List;

public class ShopWebViewActivity extends BaseActivity {

	private final String TAG=ShopWebViewActivity.class.getSimpleName();
	private ImageView leftBtn;
	private TextView rightBtn;
	private WebView mWebView;
	private TextView titleName;
	private String myUrl="https://shop.app.example/shop/index1.html";
	/**
	 * Makes setUserInfo go out only the first time myUrl finishes loading; the flag is never
	 * reset, so later reloads of myUrl do not resend it.
	 */
	private boolean hasSetCookie = false;
	/**
	 * Written in onPageStarted on the UI thread and read in the JavascriptInterface method, which
	 * WebView calls on a separate thread; volatile makes the write visible there.
	 */
	private volatile boolean shopPageLoaded = false;
	private Context mContext;
	private LinearLayout lRoot;
	/**
	 * Set by the page's pay call and read later by payForOrder and aliPay, so a new call from the
	 * page overwrites the order that is in progress.
	 */
	private String userid, token, type,orderid;
	private RadioGroup radioGroup;
	private PopupWindow mPopupWindow;
	private View mViewPopup;
	private ImageView iv_off;
	private TextView popup_tv_money;
	private GridPasswordView popup_psw_view;
	/**
	 * Receives the outcome that PayUtil posts with what 1, where msg.obj is the raw result string
	 * handed to PayResult.
	 */
	private final Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// Success reuses payForOrder with an empty password string, so the server
						// is called through the same PayOrderInfoApi path as the password flow.
						payForOrder("");
					} else if (TextUtils.equals(resultStatus, "8000")) {
						// Status 8000 only shows a toast; neither payForOrder nor setResultToWeb
						// is called.
						T.showShort("支付结果确认中");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						setResultToWeb(1);
					}

					break;
				}

				case 2: {
					((Boolean) msg.obj).booleanValue();
					break;
				}

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_webview);
		initVars();
		initComponent();
		loadData();
		// The dismiss listener is set on mPopupWindow, which initComponent creates, so setListener
		// must run after it.
		setListener();
	}

	private void setListener() {
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether from the close icon, finished input or an
				// outside touch, so the dimming and the typed digits are always reset.
				backgroundAlpha(1f);
				popup_psw_view.clearPassword();
			}
		});
	}

	public void initVars(){
		mContext=this;
	}

	public void initComponent(){
		lRoot=(LinearLayout)findViewById(R.id.activity_root);
		leftBtn=(ImageView)findViewById(R.id.iv_back);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon steps back through WebView history, while the right button always
				// closes the screen.
				goBack();
			}
		});
		rightBtn=(TextView)findViewById(R.id.btn_rtc);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitle(R.string.shop);


		mWebView=(WebView)findViewById(R.id.my_shop_webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDefaultTextEncodingName("utf-8");
		// Page script can call this activity's @JavascriptInterface methods through the global
		// object "android".
		mWebView.addJavascriptInterface(this,"android");
		mWebView.requestFocusFromTouch();
		mWebView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this WebView instead of being handed to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String s, Bitmap bitmap) {
				super.onPageStarted(view, s, bitmap);
				// Recomputed at the start of each navigation, so the flag follows the page
				// currently loading.
				shopPageLoaded = isShopUrl(s);

			}

			@Override
			public void onPageFinished(WebView view, String s) {
				super.onPageFinished(view, s);
				// This is an exact string match against myUrl, so a redirect or an added query
				// string does not trigger the user-info push.
				if(s.equals(myUrl) && hasSetCookie == false){
					LocalUserInfo userInfo = HTApp.getInstance().getUserInfo();
					setUserCookieToWeb(userInfo.getUserId(),
							userInfo.getTokenid(),
							userInfo.getNick(),
							userInfo.getIsStu()+"",
							"http://media.app.example/"+userInfo.getAvatar());
					hasSetCookie = true;
				}
			}

		});
		mViewPopup = LayoutInflater.from(mContext).inflate(R.layout.item_popup_pay, null);
		mPopupWindow = new PopupWindow(mViewPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_popup));
		mPopupWindow.setFocusable(true);// 取得焦点
		//注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
		mPopupWindow.setOutsideTouchable(true);
		iv_off = (ImageView) mViewPopup.findViewById(R.id.iv_off);
		iv_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new SoftKeyboardUtil().hideKeyboard(ShopWebViewActivity.this);
				hidePayPwd();
			}
		});
		popup_tv_money = (TextView) mViewPopup.findViewById(R.id.tv_money);

		//psw_view
		popup_psw_view = (GridPasswordView) mViewPopup.findViewById(R.id.pswView);
		popup_psw_view.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String s) {

			}

			@Override
			public void onInputFinish(String psw) {
				// The popup is dismissed first, and its listener clears the grid; the typed
				// password is already held in psw, so payForOrder still receives it.
				hidePayPwd();
				payForOrder(psw);
			}
		});
	}

	public void loadData(){
		mWebView.loadUrl(myUrl);
	}

	public void goBack(){
		if (mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearUserCookie();
		if (mWebView != null) {
			// 如果先调用destroy()方法，则会命中if (isDestroyed()) return;这一行代码，需要先onDetachedFromWindow()，再
			// destory()
			ViewParent parent = mWebView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(mWebView);
			}

			// The child views are removed and then destroy() is called; the field is then set to
			// null so later code can skip the view.
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
	}

	private void clearUserCookie() {
		// Before API 21, CookieSyncManager has to exist before CookieManager is used.
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.createInstance(mContext);
		}
		CookieManager mCookieManager = CookieManager.getInstance();
		mCookieManager.setAcceptCookie(true);
		mCookieManager.removeAllCookie();
		mCookieManager.removeSessionCookie();
		mCookieManager.removeAllCookie();
	}

	private void setUserCookieToWeb(String userId, String tokenId, String name, String type, String avatar){
		// Each argument sits inside a single-quoted JS literal, so every value is escaped before
		// it is concatenated.
		mWebView.loadUrl("javascript:setUserInfo('"+escapeJs(userId)+"','"+escapeJs(tokenId)+"','"+escapeJs(name)+"','"+escapeJs(type)+"','"+escapeJs(avatar)+"')");
	}

	// 转义后可安全放入单引号包围的 JS 字符串
	private static String escapeJs(String value){
		if (value == null) {
			return null;
		}
		// Backslashes are replaced first; if this ran after the quote step, the backslash added
		// for a quote would be doubled. For example, it's becomes it\'s here, but would become
		// it\\'s in the reversed order.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	private boolean isShopUrl(String url){
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		Uri base = Uri.parse(myUrl);
		// Only the scheme and host are compared, ignoring case, so any path or port on the shop
		// host counts as the shop.
		return base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getHost().equalsIgnoreCase(uri.getHost());
	}

	private void setResultToWeb(int results){
		// Callers pass 0 after a confirmed payment and 1 for a failure.
		mWebView.loadUrl("javascript:common.showResult('"+results+"')");
	}

	@JavascriptInterface
	public void PayInfoUserIdTokenIdPayPatternOrderId(String userid1 , String token1 , String type1 , String orderid1){
		LogUtil.log(TAG,userid1+","+type1+","+orderid1);
		// Calls that arrive while a page outside the shop's scheme and host is loaded are dropped
		// before any ids are stored.
		if (!shopPageLoaded) {
			return;
		}
		userid = userid1;
		token = token1;
		type = type1;
		orderid = orderid1;
		// These final locals are captured by the asynchronous callbacks below, while the fields
		// set above serve payForOrder and aliPay.
		final String userid =userid1, token = token1 ,type =type1,  orderid = orderid1;
		// The shop login runs before each network step: first the login, then GetOrderInfoApi,
		// then a second login, and then the payment path.
		BackGroupTasks.getInstance().loginShop(ShopWebViewActivity.this, new HTClient.LoginCallBack() {
			@Override
			public void onSuccess() {
				//1、获取订单信息
				TaskExecuter.execute(new GetOrderInfoApi(userid, token, orderid), new HttpAbstractTask.OnResponseCallback() {
					@Override
					public void onResponse(int code, Object response) {
						final GetOrderInfoResponse oResponse = (GetOrderInfoResponse) response;
						if (oResponse.getStatus() == 0) {
							//2、请求支付
							BackGroupTasks.getInstance().loginShop(ShopWebViewActivity.this, new HTClient.LoginCallBack() {
								@Override
								public void onSuccess() {
									String total_fee = oResponse.getData().getTotal();
									// An empty total ends the flow silently; no popup opens and no
									// result is sent to the page.
									if(!TextUtils.isEmpty(total_fee)) {
										String results = StringUtil.formatMoney(total_fee);
										// Only the string "2" chooses aliPay; any other type opens
										// the password popup.
										if (type.equals("2")) {
											aliPay(results);
										} else {
											inputPayPwd(lRoot, results);
										}
									}
								}
							});
						} else {
							T.showShort("支付失败");
						}
					}
				});
			}
		});
	}

	/**
	 * The popup is centered on parent, the window is dimmed to alpha 0.7, and the keyboard opens
	 * for the password grid.
	 */
	public void inputPayPwd(View parent, String money) {
		popup_tv_money.setText("¥" + money);
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		backgroundAlpha(0.7f);
		new SoftKeyboardUtil().showKeyboard(mContext, popup_psw_view);
	}
	private void hidePayPwd() {
		mPopupWindow.dismiss();
	}
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void payForOrder(String payPassword){
		final String pwd = payPassword;
		BackGroupTasks.getInstance().loginShop(ShopWebViewActivity.this, new HTClient.LoginCallBack() {
			@Override
			public void onSuccess() {
				// The password is sent to PayOrderInfoApi only as its MD5 hash, together with the
				// stored userid, token, type and orderid.
				String md5Pwd = MD5Util.string2MD5(pwd);
				TaskExecuter.execute(new PayOrderInfoApi(userid, token, type, md5Pwd, orderid), new HttpAbstractTask.OnResponseCallback() {
					@Override
					public void onResponse(int code, Object response) {
						final JavaResponse1 pResponse = (JavaResponse1) response;
						if (pResponse.getStatus() == 0) {
							setResultToWeb(0);
						} else {
							if(pResponse.getMsg()!=null) {
								T.showShort(pResponse.getMsg());
								// For that one server message the page is not sent a failure
								// result; any other message shows a toast and reports 1.
								if(!pResponse.getMsg().equals("密码错误")){
									setResultToWeb(1);
								}
							}else{
								T.showShort("支付失败");
							}


						}
					}
				});
			}
		});
	}

	/**
	 * Requests the payment info from the pay service with the local user's id, the formatted
	 * total, type "3" and the stored orderid. On code 0, PayUtil is started with that info and
	 * mhandler, so the outcome arrives later as message 1. Any other code, or a request failure,
	 * only shows a toast.
	 */
	private void aliPay(String money){

		List<Param> params = new ArrayList<Param>();
		params.add(new Param("userId", HTApp.getInstance().getUserInfo().getUserId()));
		params.add(new Param("totalPay", money));
		params.add(new Param("type", "3"));
		params.add(new Param("orderId", orderid));
		new HTHttpUtils(mContext).post(params, "https://api.app.example/service/app/pay", new HTHttpUtils.HttpCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				PayBean payBean = GsonUtils.parse(PayBean.class, response.toString());
				if (payBean.getCode() == 0) {

					String pay_info = payBean.getData().getPayInfo();

					// 调起支付宝支付
					PayUtil payUtil = new PayUtil(ShopWebViewActivity.this, mhandler);
					payUtil.AliPay(pay_info);
				} else {
					T.showShort("获取订单失败");
				}
			}

			@Override
			public void onFailure(String msg) {
				T.showShort(msg);
			}
		});
	}


}
