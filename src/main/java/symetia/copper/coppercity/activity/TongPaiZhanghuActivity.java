/*
 * Shows the user's copper-plate balances and refreshes them on pull-down. initData binds the views
 * and wires two buttons: the title's right-hand text opens TongpaiDetailActivity, and the
 * frozen-detail row opens DJTongPaiListActivity. initData then calls getMoney. The reply goes
 * through MethodCallBack: parseNetworkResponse stores the raw JSON in the shared field moneyBean,
 * and onResponse reads that field to fill four balance views. Every path through onResponse posts
 * message 1 to mHandler, which ends any pull-to-refresh spinner.
 */
package symetia.copper.coppercity.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshScrollView;
import symetia.copper.coppercity.utils.BaseTitle;
import symetia.copper.coppercity.utils.LazyRequest;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 铜牌账户
 */

public class TongPaiZhanghuActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2 {
	private TextView tx_user_tongban;// 可用铜牌
	private TextView tx_yuji_money;// 预计可提现金额
	private TextView tx_donjie_tongban;// 冻结铜板
	private TextView tx_money_tixian;// 可转现铜牌
	private LinearLayout ll_dongjie;
	private LinearLayout ll_dongjiedetail;// 冻结铜牌详情
	private TextView tx_dongjie;// 冻结铜牌
	private TextView tx_tongpai_jiaoyi;// 铜牌交易明细
	private PullToRefreshScrollView pullToRefreshScrollView;

	/**
	 * Message 1 calls onRefreshComplete only while a refresh is running. Sending it after the
	 * first, non-pull load therefore does nothing.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				if (pullToRefreshScrollView.isRefreshing()) {
					pullToRefreshScrollView.onRefreshComplete();
				}
			}
		};
	};

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		// On Lollipop and later, translucent status must be cleared and system-bar backgrounds
		// enabled before setStatusBarColor has any visible effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.green1));
		}
		setContentView(R.layout.tongpai_zhanghu);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Makes the layout root fit system windows so its content sits below the now-opaque
			// status bar instead of under it.
			ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
			View mChildView = mContentView.getChildAt(0);
			if (mChildView != null) {
				ViewCompat.setFitsSystemWindows(mChildView, true);
			}
		}
		BaseTitle.setTitle(this, true, "铜牌账户", "铜牌明细");
		BaseTitle.main_background.setBackgroundColor(getResources().getColor(R.color.green1));
	}

	@Override
	void initData() {
		tx_user_tongban = (TextView) findViewById(R.id.tx_user_tongban);
		tx_yuji_money = (TextView) findViewById(R.id.tx_yuji_money);
		tx_donjie_tongban = (TextView) findViewById(R.id.tx_donjie_tongban);
		tx_money_tixian = (TextView) findViewById(R.id.tx_money_tixian);
		ll_dongjie = (LinearLayout) findViewById(R.id.ll_dongjie);
		ll_dongjiedetail = (LinearLayout) findViewById(R.id.ll_dongjiedetail);
		tx_dongjie = (TextView) findViewById(R.id.tx_dongjie);
		tx_tongpai_jiaoyi = (TextView) findViewById(R.id.tx_tongpai_jiaoyi);

		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
		pullToRefreshScrollView.setOnRefreshListener(this);
		// The right-hand title text, set to "铜牌明细" in initView, is the entry point to the paged
		// transaction list.
		BaseTitle.other_title
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								TongPaiZhanghuActivity.this,
								TongpaiDetailActivity.class);
						startActivity(intent);
					}
				});
		getMoney();
		tx_tongpai_jiaoyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		ll_dongjiedetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TongPaiZhanghuActivity.this,
						DJTongPaiListActivity.class);
				startActivity(intent);
			}

		});
	}

	/**
	 * Holds the raw outer JSON of the latest get_money reply. parseNetworkResponse writes it and
	 * onResponse reads it. It is null when the body was empty or could not be parsed.
	 */
	JSONObject moneyBean;

	/**
	 * Sends an empty parameter object. The reply is handled only through MethodCallBack, so the
	 * views update asynchronously.
	 */
	private void getMoney() {
		org.json.JSONObject paramsContent = new org.json.JSONObject();
		LazyRequest.requestukAes(
				paramsContent,
				"https://www.app-service.example/api/user/get_money",
				false, new MethodCallBack<RequestInfo>(TongPaiZhanghuActivity.this, RequestInfo.class),
				this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getMoney();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// There is no further data to page in here, so pull-up only stops the spinner.
		mHandler.sendEmptyMessage(1);
	}

	public class MethodCallBack<T> extends DialogCallback<T> {

		public MethodCallBack(Activity activity, Class<T> clazz) {
			super(activity, clazz, "正在加载....");
		}

		@Override
		public void onResponse(boolean b, T requestInfo, Request request,
				@Nullable Response response) {
			// Only an explicit is_encrypt of false reaches the parsing branch. A null moneyBean
			// gives true, and so does a missing flag, because Boolean.FALSE.equals(null) is false.
			// Either case just stops the spinner.
			boolean is_encrypt = moneyBean == null
					|| !Boolean.FALSE.equals(moneyBean.getBoolean("is_encrypt"));
			if (!is_encrypt) {
				try {
					// The reply nests JSON inside strings. "body" is parsed into infor, and
					// infor's "data" is parsed again.
					JSONObject infor = JSON.parseObject(moneyBean.getString("body"));
					// getBoolean returns a Boolean here. If "success" is missing, unboxing null
					// throws a NullPointerException, which the catch reports as "加载失败".
					if (infor.getBoolean("success")) {
						JSONObject data = JSON.parseObject(infor
								.getString("data"));
						// Mapping: tongpai goes to available plates, cash to the expected
						// withdrawal, tongban_frozen to frozen coins and tongpai_frozen to frozen
						// plates.
						tx_user_tongban.setText(data.getString("tongpai"));
						tx_yuji_money.setText(data.getString("cash"));
						tx_donjie_tongban.setText(data
								.getString("tongban_frozen"));
						tx_dongjie.setText(data.getString("tongpai_frozen"));
					} else {
						Toast.makeText(TongPaiZhanghuActivity.this,
								infor.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					// Sent on both success and error so pull-down always stops spinning; the
					// catch below sends it when an exception is thrown above.
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TongPaiZhanghuActivity.this,
							"加载失败", Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessage(1);
				}
			} else {
				mHandler.sendEmptyMessage(1);
			}

		}

		@Override
		public T parseNetworkResponse(Response response) {
			// An empty body or a parse error leaves moneyBean null, never the previous reply.
			moneyBean = null;
			try {
				// Reads the whole body as a string so it can be kept as fastjson. onResponse never
				// uses the typed requestInfo.
				String body = response.body().string();
				// An empty body returns null without calling the superclass parser.
				if (TextUtils.isEmpty(body)) return null;
				moneyBean = JSON.parseObject(body);
			}catch (Exception e) {
			}
			return super.parseNetworkResponse(response);
		}
	}
}
