/*
 * Pages through the user's copper-plate transactions in a pull-to-refresh list. Seven parallel
 * lists each hold one field per record, so index i in every list belongs to the same record.
 * getDetail posts offset, limit and is_frozen "1". The callback's parseNetworkResponse keeps the
 * raw reply in detailBean, and onResponse appends one entry per record to every list, then builds
 * the adapter on the first success or notifies it afterwards. The paging counters decide whether
 * the next pull-up may request more. Pull-down clears the lists and restarts at offset 0. Tapping
 * a row passes that record's fields to TongPaiMinxiActivity.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.TransactionAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 铜牌详情
 * 
 */

public class TongpaiDetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2 {
	private PullToRefreshListView pull_my_tonban;
	private List<String> mTitle;
	private List<String> mTime;
	private List<String> mMoney;
	private List<String> balance;
	private List<String> mType;
	private List<String> mSn;
	private List<String> remark;

	/**
	 * Created on the first successful page from mTitle, mTime, mMoney and mType. Later pages and
	 * clears change those same list objects and then call notifyDataSetChanged.
	 */
	TransactionAdapter adapter;

	/**
	 * Paging state: startPosition is the request offset, perlimit the page size, uptime the number
	 * of pages loaded by pull-up since the last reset, pertotal the server's total_counts.
	 */
	private int startPosition = 0;
	private int perlimit = 10;
	private int uptime = 0;
	private int pertotal = 0;
	/**
	 * Becomes false once updatetotal reaches pertotal. From then on, pull-up shows "已经没有啦" and
	 * sends no request. Only pull-down sets it back to true.
	 */
	boolean isUpLoad = true;
	/**
	 * The record count the list will reach once the requested page arrives. It starts at one page,
	 * 10, for the initial request.
	 */
	private int updatetotal = perlimit;// 控制上啦加载

	@Override
	protected void initView() {
		setContentView(R.layout.layout_tongban_detail);
		BaseTitleother.setTitle(this, true, "铜牌明细","");
	}

	@Override
	void initData() {
		pull_my_tonban = (PullToRefreshListView) findViewById(R.id.pull_my_tonban);
		pull_my_tonban.setOnRefreshListener(this);
		// The lists must exist before the first reply, because onResponse appends to them.
		data();
		getDetail(startPosition, perlimit, "1");
		pull_my_tonban.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				Intent intent = new Intent(TongpaiDetailActivity.this, TongPaiMinxiActivity.class);
				// Clicked positions sit one above list indexes: position 1 reads index 0 of every
				// list.
				intent.putExtra("chuzhang", mMoney.get(position - 1));
				intent.putExtra("type", mType.get(position - 1));
				intent.putExtra("time", mTime.get(position - 1));
				intent.putExtra("sn", mSn.get(position - 1));
				intent.putExtra("balance", balance.get(position - 1));
				intent.putExtra("beizhu", remark.get(position - 1));
				startActivity(intent);
			}
		});

	}

	private void data() {
		mTitle = new ArrayList<String>();
		balance = new ArrayList<String>();
		mTime = new ArrayList<String>();
		mMoney = new ArrayList<String>();
		mType = new ArrayList<String>();
		mSn = new ArrayList<String>();
		remark = new ArrayList<String>();
	}

	/**
	 * Empties the lists in place, so the adapter's data empties with them.
	 */
	private void clear() {
		mTitle.clear();
		mTime.clear();
		mMoney.clear();
		mType.clear();
		mSn.clear();
		remark.clear();
		balance.clear();
	}

	private JSONObject detailBean;

	/**
	 * 获取铜牌明细
	 */
	private void getDetail(int offset, int limit, String is_frozen) {
		org.json.JSONObject paramsContent = new org.json.JSONObject();
		try {
			paramsContent.put("offset", offset);
			paramsContent.put("limit", limit);
			paramsContent.put("is_frozen", is_frozen);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LazyRequest.requestukAes(
				paramsContent,
				"https://www.app-service.example/api/finance/tongpai_list",
				false, new MethodCallBack<RequestInfo>(TongpaiDetailActivity.this, RequestInfo.class),
				this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Notifying right after the clear empties the visible list before the first page comes
		// back.
		clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Resets every paging counter to the first-page state: uptime 0, updatetotal 10, paging
		// enabled, offset 0.
		uptime = 0;
		updatetotal = perlimit;
		isUpLoad = true;
		startPosition = 0;
		getDetail(startPosition, perlimit, "1");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Third pull-up: uptime 2 gives offset 30, limit 10, updatetotal 40.
		startPosition = (uptime + 1) * perlimit;
		// This is recomputed even when no request goes out. Without a successful reply, uptime
		// stays the same, so repeated pull-ups compute the same offset.
		updatetotal = startPosition + perlimit;
		if (isUpLoad) {
			getDetail(startPosition, perlimit, "1");
		} else {
			// Without a request there is no callback, so the spinner is stopped here.
			mHandler.sendEmptyMessage(1);
			Toast.makeText(TongpaiDetailActivity.this, "已经没有啦", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				if (pull_my_tonban.isRefreshing()) {
					pull_my_tonban.onRefreshComplete();
				}
			}
		};
	};

	public class MethodCallBack<T> extends DialogCallback<T> {

		public MethodCallBack(Activity activity, Class<T> clazz) {
			super(activity, clazz, "正在获取....");
		}

		@Override
		public void onResponse(boolean b, T requestInfo, Request request,
				@Nullable Response response) {
			// Only an is_encrypt of false is parsed. Any other reply skips straight to stopping
			// the spinner.
			boolean is_encrypt = detailBean.getBoolean("is_encrypt");
			if (!is_encrypt) {
				try {
					JSONObject infor = JSON
							.parseObject(detailBean.getString("body"));
					if (infor.getBoolean("success")) {
						JSONArray data = JSON.parseArray(infor
								.getString("data"));
						// total_counts arrives as a string. A non-numeric value throws, the catch
						// swallows it, and the lists stay unchanged.
						pertotal = Integer.parseInt(infor
								.getString("total_counts"));
						Log.i("ftgth", updatetotal + "");
						Log.i("ftgth", pertotal + "");
						// Both branches stop paging once updatetotal reaches the total; with 25
						// records, the request at offset 20 is the first to stop it.
						if (updatetotal > pertotal) {

							isUpLoad = false;
						} else if (updatetotal == pertotal) {
							isUpLoad = false;
						}
						// Each record adds one entry to all seven lists, which keeps them the same
						// length. typeName fills both mTitle and mType.
						for (int i = 0; i < data.size(); i++) {
							JSONObject arr = (JSONObject) data.get(i);
							mTitle.add(arr.getString("typeName"));
							mTime.add(arr.getString("create_time_fm"));
							mMoney.add(arr.getString("amount"));
							balance.add(arr.getString("balance"));
							remark.add(arr.getString("remark"));
							mSn.add(arr.getString("sn"));
							mType.add(arr.getString("typeName"));
						}
						if (adapter == null) {
							adapter = new TransactionAdapter(
									TongpaiDetailActivity.this, "1", mTitle,
									mTime, mMoney, mType);
							pull_my_tonban.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// uptime is set only after a successful page. After the page at offset 20
						// it becomes 2, so the next pull-up asks for offset 30. A failed page
						// leaves uptime alone, so the same offset is requested again.
						uptime = startPosition / perlimit;
					} else if (infor.getString("error_code").equals("05")) {
						new TuiChuUtils(TongpaiDetailActivity.this).sendTuchu();
					} else {
						Toast.makeText(TongpaiDetailActivity.this,
								infor.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs after success, server error, caught exception and the skipped branch alike, so
			// the spinner always stops.
			mHandler.sendEmptyMessage(1);

		}

		@Override
		public T parseNetworkResponse(Response response) {
			// An empty body returns before detailBean is assigned, so detailBean still holds the
			// previous reply.
			try {
				String body = response.body().string();
				if (TextUtils.isEmpty(body)) return null;
				detailBean = JSON.parseObject(body);
			}catch (Exception e) {

			}
			return super.parseNetworkResponse(response);
		}
	}
}
