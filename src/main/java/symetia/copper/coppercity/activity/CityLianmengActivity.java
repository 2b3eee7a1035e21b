/*
 * Shows a paged list of allied cities and opens CityDetailActivity for a tapped row. initData
 * creates seven parallel lists and requests the first page of ten. Pull-down clears the lists and
 * reloads from offset 0, and pull-up requests the next offset until total_counts is reached.
 * getDetailMethodCallBack appends each page's fields to the lists, builds CityLanmenAdapter from
 * six of them on the first non-empty page and only notifies it afterwards. An empty first page
 * replaces the list with ll_zanwu.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.CityLanmenAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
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
 *	城池联盟界面
 */
public class CityLianmengActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
	private PullToRefreshListView pull_my_task;
	private LinearLayout ll_zanwu;
	private CityLanmenAdapter adapter;
	private List<String> mHead;//城池头像
	private List<String> mSn;//序号
	private List<String> mName;//城池名称
	private List<String> mNum;//成员数量
	private List<String> mChengzhuNam;//城主名称
	private List<String> mGongxianNum;//贡献数量
	private List<String> mCityId;//城池Id
	/**
	 * Paging state works as in the invitation list: uptime counts extra pages, updatetotal is the
	 * row count reached by the current page, and isUpLoad stops further requests once it is at
	 * least total_counts.
	 */
	private int startPosition = 0;
	private int perlimit = 10;
	private int uptime = 0;
	private int pertotal = 0;
	boolean isUpLoad = true;
	private int updatetotal = perlimit;
	private JSONObject cityDetialBean;//用于解析数据
	//联盟列表的handler
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (pull_my_task.isRefreshing()) {
					pull_my_task.onRefreshComplete();//下拉完成时UI显示
				}
			}
		}
	};
	private void setdata() {
		mHead = new ArrayList<>();
		mSn = new ArrayList<>();
		mName = new ArrayList<>();
		mNum = new ArrayList<>();
		mChengzhuNam=new ArrayList<>();
		mGongxianNum=new ArrayList<>();
		mCityId=new ArrayList<>();
	}
	/**
	 * Clearing does not notify the adapter itself, so onPullDownToRefresh does that right after
	 * calling it.
	 */
	private void cleardata() {
		mHead.clear();
		mSn.clear();
		mNum.clear();
		mName.clear();
		mChengzhuNam.clear();
		mGongxianNum.clear();
		mCityId.clear();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.city_lianmeng);
		BaseTitleother.setTitle(this, true, "城池联盟", "");
	}

	@Override
	void initData() {
		setdata();
		pull_my_task = (PullToRefreshListView) findViewById(R.id.pull_my_task);
		ll_zanwu = (LinearLayout) findViewById(R.id.ll_zanwu);
		pull_my_task.setOnRefreshListener(this);
		getCity(startPosition,perlimit);
		pull_my_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CityLianmengActivity.this,CityDetailActivity.class);
				// The click position is shifted by one before mCityId is indexed, so position 1
				// reads mCityId.get(0). Ids are kept as strings and parsed back to int here.
				intent.putExtra("chengchi_id",Integer.parseInt(mCityId.get(position-1)));
				intent.putExtra("sign","2");
				startActivity(intent);
			}
		});
	}
	/**
	 * 获取联盟城池列表的请求
	 * @param startPosition  起始点
	 *  @param limit     分页数量
	 */

	private void getCity(int startPosition ,int limit) {
		org.json.JSONObject paramsContent = new org.json.JSONObject();
		try {
			paramsContent.put("offset", startPosition);
			paramsContent.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/chengchi/union", false,
				new getDetailMethodCallBack<RequestInfo>(RequestInfo.class), this);
	}



	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		cleardata();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		uptime = 0;
		updatetotal = perlimit;
		isUpLoad = true;
		startPosition = 0;
		getCity(startPosition,perlimit);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Example: the second pull-up gives uptime 2, startPosition 20 and updatetotal 30. The
		// request is sent only while isUpLoad is still true.
		uptime++;
		startPosition = uptime * perlimit;
		updatetotal = (uptime + 1) * perlimit;
		if (isUpLoad) {
			getCity(startPosition ,perlimit);
		} else {
			mHandler.sendEmptyMessage(1);
			Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 联盟列表数据请求回调接口
	 */
	public class getDetailMethodCallBack<T> extends JsonCallback<T> {
		public getDetailMethodCallBack(Class<T> clazz) {
			super(clazz);
		}

		//请求成功响应
		@Override
		public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
			// cityDetialBean is filled by parseNetworkResponse, and is null after an empty or
			// unreadable body. Encrypted responses change nothing, not even the refresh indicator.
			try {
				boolean is_encrypt = cityDetialBean.getBoolean("is_encrypt");
				if (!is_encrypt) {    //判断是否加密
					JSONObject dataBodyBean = JSON.parseObject(cityDetialBean.getString("body"));
					if (!dataBodyBean.getBoolean("success")) {
						if (uptime > 0) {
							uptime--;
						}
						// Error code "05" calls TuiChuUtils.sendTuchu, and any other failure shows
						// the server's msg. Both cases release the refresh indicator.
						if (dataBodyBean.getString("error_code").equals("05")) {
							new TuiChuUtils(CityLianmengActivity.this).sendTuchu();
						} else {
							Toast.makeText(CityLianmengActivity.this,dataBodyBean.getString("msg") ,Toast
									.LENGTH_SHORT)
									.show();
						}
						mHandler.sendEmptyMessage(1);
					} else {
						pertotal = Integer.parseInt(dataBodyBean.getString("total_counts"));
						// Example: with total_counts 25, the third page has updatetotal 30, which
						// is at least 25, so isUpLoad turns false.
						if (updatetotal > pertotal || updatetotal == pertotal) {
							isUpLoad = false;
						}
						JSONArray dataArray= JSON.parseArray(dataBodyBean.getString("data"));
						// Only an empty first page (startPosition 0) switches to the placeholder.
						// An empty later page leaves the rows already shown.
						if(dataArray.size()>0){
							ll_zanwu.setVisibility(View.GONE);
							pull_my_task.setVisibility(View.VISIBLE);
							for (int i = 0; i <dataArray.size() ; i++) {
								JSONObject json = (JSONObject) dataArray.get(i);
								mHead.add(json.getString("logo"));//城池头像
								mSn.add(json.getString("sn"));//城池序号
								mNum.add(json.getString("user_nums"));//成员数量
								mName.add(json.getString("name"));//城池名称
								mChengzhuNam.add(json.getString("nickname"));//城主名称
								mGongxianNum.add(json.getString("tongban"));//贡献数量
								mCityId.add(json.getString("id"));//城池Id
							}
							// 初始化和更新联盟列表中的数据
							if (adapter == null) {
								adapter = new CityLanmenAdapter(CityLianmengActivity.this, mHead,mSn,mName,mNum, mChengzhuNam,mGongxianNum);
								pull_my_task.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}

						}else if(startPosition==0){
							ll_zanwu.setVisibility(View.VISIBLE);
							pull_my_task.setVisibility(View.GONE);
						}
						mHandler.sendEmptyMessage(1);
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Number parsing, missing fields and a null cityDetialBean all land here. uptime
				// is rolled back so the next pull-up retries the same offset.
				if (uptime > 0) {
					uptime--;
				}
				mHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public T parseNetworkResponse(Response response) {
			// Resetting cityDetialBean first ensures that an empty or unparsable body yields null
			// instead of the previous response's data.
			cityDetialBean = null;
			try {
				String result = response.body().string();
				if (TextUtils.isEmpty(result)) {
					return null;
				}
				cityDetialBean = JSON.parseObject(result);
			} catch (Exception e) {
			}
			return super.parseNetworkResponse(response);
		}
	}
}
