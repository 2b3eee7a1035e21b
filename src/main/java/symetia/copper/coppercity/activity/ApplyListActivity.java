/*
 * Shows the requests to join the user's city and lets the user agree to or reject each one. Rows
 * are kept in seven parallel lists that are filled from paged replies of the applylist endpoint.
 * MyAdapter reads five of these lists by the same index, and the click handlers read ID and
 * user_id. Pull-down resets paging and reloads from offset 0, while pull-up asks for the next page
 * until total_counts is reached. A successful agree or reject clears the rows, refetches every
 * loaded page, and marks the screen so that leaving it sends the action.message_apply broadcast.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.GetServerUpdatinfo;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class ApplyListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
	/**
	 * Rebuilt after every non-empty page reply. It holds the same list instances as the activity,
	 * so clearing those lists also empties it.
	 */
	MyAdapter myAdapter;
	/**
	 * Parallel per-row lists: index i of every list describes the same applicant, so rows must
	 * always be added to and cleared from all seven lists together.
	 */
	private List<String> Head, Vip;
	private List<String> Name;
	private List<String> Content;
	private List<Integer> user_id, ID, Status;
	private PullToRefreshListView pull_city_apply;
	private RelativeLayout relative_no;
	/**
	 * Paging state: uptime counts pull-ups since the last reset, and startPosition is uptime times
	 * perlimit. updatetotal is the number of rows asked for through the current page, and isUpLoad
	 * turns false once that reaches the server's total.
	 */
	private int startPosition = 0;
	private int perlimit = 10;
	private int uptime = 0;
	private int pertotal = 0;
	boolean isUpLoad = true;
	private int updatetotal = perlimit;
	/**
	 * Set to 1 after any successful agree or reject; only then does leaving the screen send the
	 * broadcast.
	 */
	private int isAgree = 0;


	/**
	 * Creates the lists. It must run before cleardata or any reply handler, because those call
	 * methods on the lists.
	 */
	private void setdata() {
		Head = new ArrayList<String>();
		Vip = new ArrayList<String>();
		Name = new ArrayList<String>();
		Content = new ArrayList<String>();
		user_id = new ArrayList<Integer>();
		ID = new ArrayList<Integer>();
		Status = new ArrayList<Integer>();
	}

	private void cleardata() {
		Head.clear();
		Name.clear();
		Content.clear();
		user_id.clear();
		ID.clear();
		Vip.clear();
		Status.clear();
	}

	/**
	 * Message 1 ends the pull-to-refresh animation. It is sent after a handled page reply, and
	 * when a pull-up finds no more rows.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (pull_city_apply.isRefreshing()) {
					pull_city_apply.onRefreshComplete();
				}
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.apply);
		//视图标题
		BaseTitleother.setTitle(this, true, "申请列表", "");
		// The title's back control finishes the screen, first broadcasting action.message_apply if
		// an application was decided here.
		BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAgree == 1) {
					Intent intent = new Intent();
					intent.setAction("action.message_apply");
					sendBroadcast(intent);
				}
				finish();
			}
		});

	}

	/**
	 * Finds the views, creates the lists and requests the first page with offset 0 and limit 10.
	 */
	@Override
	void initData() {
		pull_city_apply = (PullToRefreshListView) findViewById(R.id.pull_city_apply);
		relative_no = (RelativeLayout) findViewById(R.id.relative_no);
		setdata();
		ApplyList(startPosition, perlimit);

		pull_city_apply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(ApplyListActivity.this, CityPeopleDetailActivity.class);
				intent.putExtra("flag", "3");
				// The click position runs one ahead of the list index, so position 1 opens user_id
				// index 0; flag 3 is passed to the detail screen.
				intent.putExtra("id", (Serializable) user_id.get(pos - 1));
				startActivity(intent);
			}
		});

		pull_city_apply.setOnRefreshListener(this);
	}

	/**
	 * Empties the rows and redraws first so that stale rows vanish. It then resets paging to the
	 * first page and re-enables pull-up loading.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		cleardata();
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
		uptime = 0;
		updatetotal = perlimit;
		isUpLoad = true;
		startPosition = uptime * perlimit;
		ApplyList(startPosition, perlimit);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Example: the second pull-up sets uptime to 2, so startPosition becomes 20 and
		// updatetotal becomes 30.
		uptime++;
		startPosition = uptime * perlimit;
		updatetotal = (uptime + 1) * perlimit;
		if (isUpLoad) {
			ApplyList(startPosition, perlimit);
		} else {
			// Once all rows are loaded, no request is sent; the handler ends the refresh animation
			// and a toast says there is nothing more.
			mHandler.sendEmptyMessage(1);
			Toast.makeText(ApplyListActivity.this, "已经没有啦", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Binds one row per Name entry. getView indexes the other lists by the same position, so they
	 * must be at least as long as Name.
	 */
	class MyAdapter extends BaseAdapter {
		private List<String> mHead, mVip;
		private List<String> mName;
		private List<String> mContent;
		private List<Integer> mStatus;

		public MyAdapter(List<String> mHead, List<String> mVip, List<String> mName, List<String> mContent, List<Integer> mStatus) {
			super();
			this.mHead = mHead;
			this.mName = mName;
			this.mContent = mContent;
			this.mStatus = mStatus;
			this.mVip = mVip;
		}

		@Override
		public int getCount() {
			return mName.size();
		}

		@Override
		public Object getItem(int position) {
			return mName.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ApplyListActivity.this).inflate(R.layout.apply_item, null);
				viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
				viewHolder.img_lever = (ImageView) convertView.findViewById(R.id.img_lever);
				viewHolder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
				viewHolder.tx_apply_content = (TextView) convertView.findViewById(R.id.tx_apply_content);
				viewHolder.tx_agree = (TextView) convertView.findViewById(R.id.tx_agree);
				viewHolder.tx_jujue = (TextView) convertView.findViewById(R.id.tx_jujue);
				viewHolder.tx_show = (TextView) convertView.findViewById(R.id.tx_show);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Every field is set on each bind, because a recycled convertView still shows the
			// previous row's image and text.
			ImageManager.getInstance().loadCircleImage(ApplyListActivity.this,mHead.get(position),viewHolder.img_head);
			viewHolder.tx_name.setText(mName.get(position));
			viewHolder.tx_apply_content.setText(mContent.get(position));

			//会员等级对应的图标
			if (mVip.get(position).equals("1")) {
				ImageManager.getInstance().loadResImage(ApplyListActivity.this,R.mipmap.vip_01,viewHolder.img_lever);
			} else if (mVip.get(position).equals("2")) {
				ImageManager.getInstance().loadResImage(ApplyListActivity.this,R.mipmap.vip_02,viewHolder.img_lever);
			} else if (mVip.get(position).equals("3")) {
				ImageManager.getInstance().loadResImage(ApplyListActivity.this,R.mipmap.vip_03,viewHolder.img_lever);
			} else if (mVip.get(position).equals("4")) {
				ImageManager.getInstance().loadResImage(ApplyListActivity.this,R.mipmap.vip_04,viewHolder.img_lever);
			} else if (mVip.get(position).equals("5")) {
				ImageManager.getInstance().loadResImage(ApplyListActivity.this,R.mipmap.vip_05,viewHolder.img_lever);
			} else if (mVip.get(position).equals("6")) {
				ImageManager.getInstance().loadResImage(ApplyListActivity.this,R.mipmap.vip_06,viewHolder.img_lever);
			} else {
				// Any VIP value other than "1" to "6" clears the icon, so a recycled row does not
				// keep the previous row's level.
				viewHolder.img_lever.setImageDrawable(null);
			}

			//判断申请的状态
			if (mStatus.get(position) == 1) {
				// Status 1 is an open request and shows both buttons. Statuses 2, 3 and 4 hide the
				// buttons and show agreed, rejected or joined another city. A status outside 1 to
				// 4 leaves whatever visibility the recycled row had.
				viewHolder.tx_agree.setVisibility(View.VISIBLE);
				viewHolder.tx_jujue.setVisibility(View.VISIBLE);
				viewHolder.tx_show.setVisibility(View.GONE);
			} else if (mStatus.get(position) == 2) {
				viewHolder.tx_agree.setVisibility(View.GONE);
				viewHolder.tx_jujue.setVisibility(View.GONE);
				viewHolder.tx_show.setVisibility(View.VISIBLE);
				viewHolder.tx_show.setText("已同意");
			} else if (mStatus.get(position) == 3) {
				viewHolder.tx_agree.setVisibility(View.GONE);
				viewHolder.tx_jujue.setVisibility(View.GONE);
				viewHolder.tx_show.setVisibility(View.VISIBLE);
				viewHolder.tx_show.setText("已拒绝");
			} else if (mStatus.get(position) == 4) {
				viewHolder.tx_agree.setVisibility(View.GONE);
				viewHolder.tx_jujue.setVisibility(View.GONE);
				viewHolder.tx_show.setVisibility(View.VISIBLE);
				viewHolder.tx_show.setText("已加入别的城池");
			}
			// Listeners are replaced on every bind so that a recycled row acts on its current
			// position. Agree sends type 1 and reject sends type 2, each with that row's ID.
			viewHolder.tx_agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JudgeJion(ID.get(position), 1);
				}
			});
			viewHolder.tx_jujue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JudgeJion(ID.get(position), 2);
				}
			});

			return convertView;

		}

		public class ViewHolder {
			ImageView img_head;
			ImageView img_lever;
			TextView tx_name;
			TextView tx_apply_content;
			TextView tx_agree, tx_jujue, tx_show;
		}
	}

	/*
	申请列表
	 */
	private void ApplyList(int offset, int limit) {
		// Requests one page of applications; the reply goes to MethodCallBack, which appends the
		// rows.
		org.json.JSONObject j = new org.json.JSONObject();
		try {
			j.put("offset", offset);
			j.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LazyRequest.requestukAes(j, "https://api.example/api/chengchi/applylist", false, new MethodCallBack<RequestInfo>(this, RequestInfo.class), this);
	}

		/**
		 * Holds the raw reply that MethodCallBack.parseNetworkResponse stores and its onResponse
		 * reads, so it always reflects the latest page reply.
		 */
		JSONObject taskBean;

	/**
	 * Shows a progress dialog while fetching and turns each reply into rows.
	 */
	public class MethodCallBack<T> extends DialogCallback<T> {
		public MethodCallBack(Activity activity, Class<T> clazz) {
			super(activity, clazz, "正在获取....");
		}

		/**
		 * Only replies with is_encrypt false are processed. Error code "05" calls sendTuchu, and
		 * other failures toast the server's msg. Any exception, such as a missing field, is
		 * printed and the reply is skipped.
		 */
		@Override
		public void onResponse(boolean fromCache, T t, Request request, @Nullable Response response) {
			boolean isEncrypt = taskBean.getBoolean("is_encrypt");
			try {
				if (!isEncrypt) {
					JSONObject jb = JSON.parseObject(taskBean.getString("body"));
					if (!jb.getBoolean("success")) {
                        if (jb.getString("error_code").equals("05")) {

						new TuiChuUtils(ApplyListActivity.this).sendTuchu();

                        } else {
                            Toast.makeText(ApplyListActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
					} else {
						JSONArray jsonArray = JSON.parseArray(jb.getString("data"));
						// total_counts arrives as a string and is parsed to an int. A non-numeric
						// value throws and is caught below, so the whole page is skipped.
						pertotal = Integer.parseInt(jb.getString("total_counts"));
						// Stops further pull-ups once the rows asked for reach total_counts. For
						// example, with total_counts 25 the first pull-up sets updatetotal to 20,
						// so loading stays on; the second sets it to 30 and turns it off.
						if (updatetotal > pertotal || updatetotal == pertotal) {
							isUpLoad = false;
						}
						// A non-empty page appends each item to all seven lists in the same order
						// and installs a fresh adapter over them. An empty first page shows the
						// no-data view instead, and an empty later page changes nothing.
						if (jsonArray.size() > 0) {
							relative_no.setVisibility(View.GONE);
							pull_city_apply.setVisibility(View.VISIBLE);
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jbo = (JSONObject) jsonArray.get(i);
								Head.add(jbo.getString("avatar"));
								Name.add(jbo.getString("nickname"));
								Content.add(jbo.getString("remark"));
								user_id.add(jbo.getInteger("user_id"));
								ID.add(jbo.getInteger("id"));
								Status.add(jbo.getInteger("status"));
								Vip.add(jbo.getString("vip"));
							}
							myAdapter = new MyAdapter(Head, Vip, Name, Content, Status);
							pull_city_apply.setAdapter(myAdapter);
						} else if (startPosition == 0) {
							relative_no.setVisibility(View.VISIBLE);
							pull_city_apply.setVisibility(View.GONE);
						}
					}
					mHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Reads the body once and keeps it parsed in taskBean. An empty body returns null, and a
		 * parse failure is swallowed, so taskBean keeps the previous reply.
		 */
		@Override
		public T parseNetworkResponse(Response response) {
			try {
				String s = response.body().string();
				if (TextUtils.isEmpty(s)) {return null;}
				taskBean = JSON.parseObject(s);
			} catch (Exception e) { }
			return super.parseNetworkResponse(response);
		}

	}

	/*
	同意加入或者拒绝加入
	 */
	JSONObject judgeBean;
	/**
	 * Posts the decision for one application, with chengchi_log_id set to the row's ID and type 1
	 * for agree or 2 for reject. judgeMethodCallBack handles the reply without a dialog.
	 */
	private void JudgeJion(int id, int type) {

		org.json.JSONObject j = new org.json.JSONObject();
		try {
			j.put("chengchi_log_id", id);
			j.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LazyRequest.requestukAes(j, "https://api.example/api/chengchi/apply_join", false, new judgeMethodCallBack<RequestInfo>( RequestInfo.class), this);
	}
	/**
	 * Handles replies the same way as MethodCallBack, but stores the raw reply in judgeBean and
	 * rebuilds the list on success.
	 */
	public class judgeMethodCallBack<T> extends JsonCallback<T> {
		public judgeMethodCallBack(Class<T> clazz) {
			super(clazz);
		}

		@Override
		public void onResponse(boolean fromCache, T t, Request request, @Nullable Response response) {
			boolean isEncrypt = judgeBean.getBoolean("is_encrypt");
			if (!isEncrypt) {
				try {
					JSONObject jb = JSON.parseObject(judgeBean.getString("body"));
					if (!jb.getBoolean("success")) {
                        if (jb.getString("error_code").equals("05")) {
                            new TuiChuUtils(ApplyListActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(ApplyListActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
					} else {
						// The refetch clears every row and reloads all pages loaded so far, from
						// offset 0. isAgree makes leaving the screen send the refresh
						// broadcast.
						isAgree = 1;
						cleardata();
						if (myAdapter != null) {
							myAdapter.notifyDataSetChanged();
						}
						// Example: after two pull-ups startPosition is 20, so one request with
						// offset 0 and limit 30 restores all three pages at once.
						ApplyList(0, startPosition + perlimit);
						GetServerUpdatinfo serverUpdatinfo = new GetServerUpdatinfo(ApplyListActivity.this, 25);
						serverUpdatinfo.getInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		/**
		 * Stores the parsed reply in judgeBean for onResponse to read; an empty body returns null.
		 */
		@Override
		public T parseNetworkResponse(Response response) {
			try {
				String s = response.body().string();
				if (TextUtils.isEmpty(s)) {
					return null;
				}
				judgeBean = JSON.parseObject(s);
			} catch (Exception e) { }
			return super.parseNetworkResponse(response);
		}

	}

	/**
	 * Sends the same broadcast as the title's back control when an application was decided on this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (isAgree == 1) {
			Intent intent = new Intent();
			intent.setAction("action.message_apply");
			sendBroadcast(intent);
		}
		finish();
	}


}
