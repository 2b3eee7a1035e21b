/*
 * Shows the users a city can invite, requests the list through LazyRequest.requestukAes, and lets
 * the user invite one, open a user's detail page or go to a payment choice screen. initData
 * registers a refresh receiver, binds the views, creates five parallel lists and calls getJinxuan.
 * MethodCallBack then clears and refills those lists and either creates JionAdapter on the same
 * list objects or notifies it. The per-row invite button calls yaoqingSingle, whose callback
 * reloads the list on success, as do the refresh icon and the "action.action_jion_people"
 * broadcast. Index i of every list describes the same user.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.view.MyListview;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

//邀请入城用户列表
public class JionCityPeopleActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Filled by MethodCallBack in server order. The adapter sizes its rows by mHead, and mId
     * drives item clicks and single invites, so all five must stay the same length.
     */
    private List<String> mHead;
    private List<String> mVipType;
    private List<String> mName;
    private List<String> mQiandao;
    private List<String> mId;
    private MyListview list;
    private TextView tx_yaoqing,tx_manyuan,tx_weinituijian;
    private ImageView img_change;
    private LinearLayout ll_show,ll_yijian_yaojin,ll_yijian_manyun;
    /**
     * Last values from the list response. "0" hides the matching one-click panel, and any other
     * value shows it.
     */
    private String invite_user_status,full_user_status;

    /**
     * Must run before the first list response, because MethodCallBack calls clear and add on these
     * lists. initData calls it before getJinxuan.
     */
    private void setdata(){
        mHead = new ArrayList<>();
        mVipType = new ArrayList<>();
        mName = new ArrayList<>();
        mQiandao = new ArrayList<>();
        mId = new ArrayList<>();
    }
    /**
     * Empties the lists in place rather than replacing them, so JionAdapter, which holds
     * references to the same objects, sees the new rows after notifyDataSetChanged.
     */
    private void cleardata(){
        mHead.clear();
        mVipType.clear();
        mName.clear();
        mQiandao.clear();
        mId.clear();
    }
    /**
     * Created on the first successful list response and reused for every later one.
     */
    JionAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.jion_city_people);
        BaseTitleother.setTitle(this, true, " 邀请入城", "");
        LittleActivityManage.add(this);
    }

    @Override
    void initData() {
        IntentFilter intentFilter = new IntentFilter();
        // Refresh requests arrive with this action. onDestroy unregisters the receiver registered
        // here.
        intentFilter.addAction("action.action_jion_people");
        // 注册广播
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        list = (MyListview) findViewById(R.id.list);
        tx_yaoqing = (TextView) findViewById(R.id.tx_yaoqing);
        tx_manyuan = (TextView) findViewById(R.id.tx_manyuan);
        img_change = (ImageView) findViewById(R.id.img_change);
        ll_show = (LinearLayout) findViewById(R.id.ll_show);
        tx_weinituijian = (TextView) findViewById(R.id.tx_weinituijian);
        ll_yijian_yaojin = (LinearLayout) findViewById(R.id.ll_yijian_yaojin);
        ll_yijian_manyun = (LinearLayout) findViewById(R.id.ll_yijian_manyun);

        // ll_show stays visible only when the stored chengchi_type is exactly "城主". A missing
        // value falls back to "" and hides the panel.
        if (!SharedPreferences.getInstance().getString("chengchi_type","").equals("城主")){
            ll_show.setVisibility(View.GONE);
        }

        tx_yaoqing.setOnClickListener(this);
        tx_manyuan.setOnClickListener(this);
        img_change.setOnClickListener(this);

        // Creates the lists before getJinxuan, whose callback writes into them.
        setdata();


        // Loads the list on start. The refresh icon, the broadcast and a successful single invite
        // repeat this same call.
        getJinxuan();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(JionCityPeopleActivity.this, CityPeopleDetailActivity.class);
                // The id is kept as a string and parsed here, so a server id of "57" is sent as
                // the int extra 57, along with flag "2".
                intent.putExtra("id", Integer.parseInt(mId.get(i)));
                intent.putExtra("flag", "2");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both text buttons open CreatPayChooseActivity with come "1". They differ only in sign:
        // "2" for tx_yaoqing and "1" for tx_manyuan.
        switch (view.getId()){
            case R.id.tx_yaoqing:
                Intent intent = new Intent(this,CreatPayChooseActivity.class);
                intent.putExtra("sign","2");
                intent.putExtra("come","1");
                startActivity(intent);
                break;
            case R.id.tx_manyuan:
                intent = new Intent(this,CreatPayChooseActivity.class);
                intent.putExtra("come","1");
                intent.putExtra("sign","1");
                startActivity(intent);
                break;
            case R.id.img_change:
                getJinxuan();
                break;
        }
    }

    private void getJinxuan(){
        //需加密的请求
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // Sends an empty JSON body. MethodCallBack handles the response and rebuilds the lists.
        LazyRequest.requestukAes(paramsContent,"https://app-server.example/api/chengchi/choice_user_list",false,new  MethodCallBack<>(this,RequestInfo.class),this);
    }


    /**
     * Renders rows from the list references it was given. For the invite button it reads mId from
     * the enclosing activity, since it holds no id list of its own.
     */
    class JionAdapter extends BaseAdapter{

        private Context mContext;
        private List<String> mHead;
        private List<String> mVipType;
        private List<String> mName;
        private List<String> mQiandao;


        public JionAdapter(Context mContext, List<String> mHead, List<String> mVipType, List<String> mName, List<String> mQiandao) {
            this.mContext = mContext;
            this.mHead = mHead;
            this.mVipType = mVipType;
            this.mName = mName;
            this.mQiandao = mQiandao;

        }

        @Override
        public int getCount() {
            // The row count follows mHead, so the other lists must have at least as many entries.
            return mHead.size();
        }

        @Override
        public Object getItem(int i) {
            return mHead.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates and caches the child views only for a new row. A recycled row reuses the
            // ViewHolder stored in its tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.jion_city_people_item, null);
                viewHolder.head = (ImageView) view.findViewById(R.id.head);
                viewHolder.img_vip = (ImageView) view.findViewById(R.id.img_vip);
                viewHolder.tx_name = (TextView) view.findViewById(R.id.tx_name);
                viewHolder.tx_curent_type = (TextView) view.findViewById(R.id.tx_curent_type);
                viewHolder.tx_is_finish = (TextView) view.findViewById(R.id.tx_is_finish);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            ImageManager.getInstance().loadCircleImage(mContext, mHead.get(i), viewHolder.head);
            viewHolder.tx_name.setText(mName.get(i));
            viewHolder.tx_curent_type.setText("签到率" + mQiandao.get(i));

            // Only "1" through "6" load a badge. Any other value clears img_vip.
            if (mVipType.get(i).equals("1")) {
                ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_01, viewHolder.img_vip);
            } else if (mVipType.get(i).equals("2")) {
                ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_02, viewHolder.img_vip);
            } else if (mVipType.get(i).equals("3")) {
                ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_03, viewHolder.img_vip);
            } else if (mVipType.get(i).equals("4")) {
                ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_04, viewHolder.img_vip);
            } else if (mVipType.get(i).equals("5")) {
                ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_05, viewHolder.img_vip);
            } else if (mVipType.get(i).equals("6")) {
                ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_06, viewHolder.img_vip);
            } else {
                viewHolder.img_vip.setImageDrawable(null);
            }
            // The listener is set again on every bind, so a recycled row invites the user now at
            // position i, not the one it first showed.
            viewHolder.tx_is_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    yaoqingSingle(mId.get(i));
                }
            });
            return view;
        }

        public class ViewHolder {
            ImageView head,img_vip;
            TextView tx_name, tx_curent_type, tx_is_finish;
        }
    }

    /**
     * Sends user_id to the single-invite endpoint. A JSONException from put is only logged, and
     * the request still goes out.
     */
    private void yaoqingSingle(String user_id) {
        //需加密的请求
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("user_id",user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://app-server.example/api/chengchi/invite_single", false, new yaoqingMethodCallBack<>(RequestInfo.class), this);

    }

    /**
     * Extends JsonCallback rather than DialogCallback and keeps the raw response in its own
     * yaoBean field. That field shadows the activity field of the same name.
     */
    public class yaoqingMethodCallBack<T> extends JsonCallback<T> {
        private com.alibaba.fastjson.JSONObject yaoBean;

        public yaoqingMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean cache, T t, Request request, @Nullable Response response) {
            // Acts only on a parsed, unencrypted response. The body field is itself a JSON string,
            // so it is parsed a second time before success is read.
            if (yaoBean != null && !yaoBean.getBoolean("is_encrypt")) {
                try {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(yaoBean.getString("body"));
                    if (!json.getBoolean("success")) {
                        Toast.makeText(JionCityPeopleActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(JionCityPeopleActivity.this, "邀请成功！", Toast.LENGTH_SHORT).show();
                        // Reloads the whole list so the invited user's state comes from the
                        // server.
                        getJinxuan();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonStr = response.body().string();
                // An empty body returns null without touching yaoBean, so it stays null for
                // this request.
                if (TextUtils.isEmpty(jsonStr)) return null;
                // Keeps the full response for onResponse, then still delegates to the base parser.
                yaoBean = JSON.parseObject(jsonStr);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
    com.alibaba.fastjson.JSONObject yaoBean;

    /**
     * Handles the list response. It passes a loading message to DialogCallback and reads
     * updateBean, which its own parseNetworkResponse sets from the raw body.
     */
    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean cache, T t, Request request, @Nullable Response response) {
            if (!updateBean.getBoolean("is_encrypt")) {
                try {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(updateBean.getString("body"));
                    if (!json.getBoolean("success")) {
                        Toast.makeText(JionCityPeopleActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Both status strings are stored on the activity and decide the panel
                        // visibility below.
                        full_user_status = json.getString("full_user_status");
                        invite_user_status = json.getString("invite_user_status");
                        // Clearing before adding replaces the old rows instead of appending the
                        // new page after them.
                        cleardata();
                        com.alibaba.fastjson.JSONArray array = JSON.parseArray(json.getString("data"));
                        for (int i = 0; i < array.size(); i++) {
                            com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) array.get(i);
                            mName.add(jsonObject.getString("nickname"));
                            mHead.add(jsonObject.getString("avatar"));
                            mVipType.add(jsonObject.getString("vip"));
                            mQiandao.add(jsonObject.getString("signrate"));
                            mId.add(jsonObject.getString("id"));

                        }
                        // The first response attaches the adapter. Later ones only notify it,
                        // because the lists are the same objects.
                        if (adapter == null) {
                            adapter = new JionAdapter(JionCityPeopleActivity.this, mHead, mVipType, mName, mQiandao);
                            list.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        if (invite_user_status.equals("0")){
                            ll_yijian_yaojin.setVisibility(View.GONE);
                        }else {
                            ll_yijian_yaojin.setVisibility(View.VISIBLE);
                        }
                        if (full_user_status.equals("0")){
                            ll_yijian_manyun.setVisibility(View.GONE);
                        }else {
                            ll_yijian_manyun.setVisibility(View.VISIBLE);
                        }
                        // tx_weinituijian hides only when both statuses are "0". For example,
                        // invite "1" with full "0" shows ll_yijian_yaojin, hides ll_yijian_manyun
                        // and shows tx_weinituijian.
                        if (invite_user_status.equals("0")&full_user_status.equals("0")){
                            tx_weinituijian.setVisibility(View.GONE);
                        }else {
                            tx_weinituijian.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonStr = response.body().string();
                if (TextUtils.isEmpty(jsonStr)) return null;
                // Stores the full response before delegating to the base parser. An empty body
                // returns null and leaves the previous value in place.
                updateBean = JSON.parseObject(jsonStr);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
    /**
     * Raw response of the latest list request. Every MethodCallBack instance of this activity
     * writes to this one field.
     */
    com.alibaba.fastjson.JSONObject updateBean;

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新
            if (intent.getAction().equals("action.action_jion_people")) {
                // Any broadcast carrying the registered action triggers a full reload with its
                // loading message.
                getJinxuan();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
