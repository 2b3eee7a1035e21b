/*
 * Searches cities by keyword and shows the results in a pull-to-refresh list. A search from the
 * keyboard clears nine parallel lists and requests the first 100 matches. The request's callback
 * first stores the raw reply in cityBean in parseNetworkResponse, then reads it in onResponse. For
 * a reply that is not encrypted, it appends one entry per city to every list, then builds
 * CityListAdapter over those lists or refreshes it. addCity sends a join request whose successful
 * reply closes the activity, and CopperAdapter binds six string lists to rows by position.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.CityListAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class SearchCityActivity extends BaseActivity {
    private PullToRefreshListView pull_city_sort;
    /**
     * These lists are parallel: index i in each of them belongs to the same city, because
     * onResponse appends to all of them once per city, in the same pass.
     */
    private List<String> mPath;
    private List<String> mName;
    private List<String> mChengyuName;
    private List<Integer> mType;
    private List<String> mPeopleNum;
    private List<String> mTotalNum;
    private List<String> mFanrong;
    private List<Integer> mPro;
    /**
     * Holds the parsed reply of the latest list request; it is set before onResponse runs, and
     * null if the body could not be parsed.
     */
    private JSONObject cityBean;
    CityListAdapter adapter;
    CopperAdapter copperAdapter;
    private List<Integer> mCityId;
    private ImageView tx_cancle;
    private EditText ed_searche;
    private JSONObject addBean;
    /**
     * Read from the launching intent; when the adapter is first built, "0" selects adapter mode 1
     * and any other value selects mode 0.
     */
    private String is_jion_city;

    @Override
    protected void initView() {
        // The lists are created here, before any search can run, so clear() and the response
        // handler always find them allocated.
        setContentView(R.layout.seart_city);
        setdata();

    }

    @Override
    void initData() {
        tx_cancle = (ImageView) findViewById(R.id.tx_cancle);
        ed_searche = (EditText) findViewById(R.id.ed_searche);
        is_jion_city = getIntent().getStringExtra("is_jion_city");
        pull_city_sort = (PullToRefreshListView) findViewById(R.id.pull_city_sort);
        tx_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ed_searche.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 3 is EditorInfo.IME_ACTION_SEARCH; any other action returns false so
                // the default editor handling still happens.
                if (actionId == 3) {
                    ((InputMethodManager) ed_searche.getContext().getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (!ed_searche.getText().toString().isEmpty()){
                        // The adapter holds these same list objects, so clearing them and
                        // notifying empties the shown list at once, before the new results arrive.
                        clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // The raw text is sent untrimmed, so input made only of spaces passes the
                        // empty check and is searched as typed.
                        getCityList(ed_searche.getText().toString());
                    }else {
                        Toast.makeText(SearchCityActivity.this,"请输入搜索条件",Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
                return false;
            }
        });
        pull_city_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }
    /**
     * The adapter keeps references to these lists, so later code must clear and refill them rather
     * than assign new ones.
     */
    private void setdata() {
        mPath = new ArrayList<String>();
        mName = new ArrayList<String>();
        mChengyuName = new ArrayList<String>();
        mType = new ArrayList<Integer>();
        mPeopleNum = new ArrayList<String>();
        mTotalNum = new ArrayList<String>();
        mFanrong = new ArrayList<String>();
        mPro = new ArrayList<Integer>();
        mCityId = new ArrayList<Integer>();

    }
    private void clear() {
        mPath.clear();
        mName.clear();
        mChengyuName.clear();
        mType.clear();
        mPeopleNum.clear();
        mTotalNum.clear();
        mFanrong.clear();
        mPro.clear();
        mCityId.clear();

    }
   /**
    * Always asks for the first page of at most 100 cities matching the keyword, with both sort
    * flags set to 0. The reply is handled by MethodCallBack, which shows a loading dialog while
    * waiting.
    */
   private  void  getCityList(String content){
       org.json.JSONObject paramsContent = new org.json.JSONObject();
       try {
           paramsContent.put("offset", 0);
           paramsContent.put("limit",100);
           paramsContent.put("keyword", content);
           paramsContent.put("prosperity_sort", 0);
           paramsContent.put("member_sort", 0);
       } catch (JSONException jsonErr) {
           jsonErr.printStackTrace();
       }
       LazyRequest.requestukAes(paramsContent, "https://www.cityapp.example/api/chengchi/query_chengchi_list", false, new MethodCallBack(SearchCityActivity.this, RequestInfo.class),SearchCityActivity.this);
    }

    /**
     * Binds rows from six lists that are read at the same position; getCount uses mSort, so every
     * other list must be at least as long as mSort.
     */
    class CopperAdapter extends BaseAdapter {

        private List<String> mHeadPaht;
        private List<String> mCurentReople;
        private List<String> mTotalPeople;
        private List<String> mFanZhi;
        private List<String> mSort;
        private List<String> mName;
        private Context mContext;

        public CopperAdapter(Context context, List<String> mSort, List<String> mHeadPaht, List<String> mName, List<String> mCurentReople, List<String> mTotalPeople, List<String> mFanZhi) {
            mContext = context;
            this.mSort = mSort;
            this.mHeadPaht = mHeadPaht;
            this.mName = mName;
            this.mCurentReople = mCurentReople;
            this.mTotalPeople = mTotalPeople;
            this.mFanZhi = mFanZhi;
        }

        @Override
        public int getCount() {
            return mSort.size();
        }

        @Override
        public Object getItem(int position) {
            return mSort.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A recycled row reuses the views cached in its tag; a new row is inflated once and
            // its views are looked up once.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.copper_item, null);
                vh.tx_paiming = (TextView) convertView.findViewById(R.id.tx_paiming);
                vh.img_list_head = (ImageView) convertView.findViewById(R.id.img_list_head);
                vh.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
                vh.tx_curent_num = (TextView) convertView.findViewById(R.id.tx_curent_num);
                vh.tx_total_num = (TextView) convertView.findViewById(R.id.tx_total_num);
                vh.tx_fan = (TextView) convertView.findViewById(R.id.tx_fan);
                vh.img_jion = (ImageView) convertView.findViewById(R.id.img_jion);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The first list's value is shown with an "ID" prefix.
            vh.tx_paiming.setText("ID"+mSort.get(position));
            ImageManager.getInstance().loadUrlImage(mContext,mHeadPaht.get(position),vh.img_list_head);

            vh.tx_name.setText(mName.get(position));
            vh.tx_curent_num.setText(mCurentReople.get(position));
            vh.tx_total_num.setText(mTotalPeople.get(position));
            vh.tx_fan.setText(mFanZhi.get(position));
            // A fresh listener is set on each bind because rows are recycled. The apply screen
            // opens only when the stored vip_id equals "1"; otherwise the tap does nothing.
            vh.img_jion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SharedPreferences.getInstance().getString("vip_id","").equals("1")){
                        Intent intent = new Intent(SearchCityActivity.this, ApplyPopuActivity.class);
                        startActivity(intent);
                    }

                }
            });

            return convertView;
        }

        public class ViewHolder {
            TextView tx_paiming;
            ImageView img_list_head;
            ImageView img_jion;
            TextView tx_name;
            TextView tx_curent_num;
            TextView tx_total_num;
            TextView tx_fan;
        }
    }
    /**
     * parseNetworkResponse runs first and fills cityBean; onResponse then works only from cityBean
     * and ignores its typed result.
     */
    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");

        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // Nothing happens when the reply could not be parsed or is flagged as encrypted.
            if (cityBean != null && !cityBean.getBoolean("is_encrypt")) {
                //未加密
                try {
                    // The reply's body field is itself a JSON string, so it is parsed a second
                    // time to reach success, msg and data.
                    JSONObject jsonObject = JSON.parseObject(cityBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(SearchCityActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSON.parseArray(jsonObject.getString("data"));
                        JSONArray array = JSON.parseArray(jsonObject.getString("data"));
                        for (int i = 0; i < array.size(); i++) {
                            // Cities are appended in the order they arrive, so a list position
                            // matches the server's order.
                            JSONObject info = (JSONObject) array.get(i);
                            // The first three characters of prosperity_rate are dropped and the
                            // rest must parse as an integer. For example, a five-character value
                            // gives the number formed by its last two characters. A shorter or
                            // non-numeric value throws and is caught below, before this city is
                            // added to any list.
                            Integer pro = Integer.valueOf(info.getString("prosperity_rate").substring(3, info.getString("prosperity_rate").length()));
                            mCityId.add(info.getInteger("id"));
                            mPath.add(info.getString("logo"));
                            mName.add(info.getString("name"));
                            mChengyuName.add(info.getString("nickname"));
                            mType.add(info.getInteger("level"));
                            mPeopleNum.add(String.valueOf(info.getInteger("user_nums")));
                            mTotalNum.add(String.valueOf(info.getInteger("total_nums")));
                            mFanrong.add(info.getString("prosperity"));
                            mPro.add(pro);

                        }
                        // The first successful search creates the adapter over the shared lists.
                        // Later searches reuse it and only notify, so the mode chosen from
                        // is_jion_city is fixed for the life of the activity.
                        if (adapter == null) {
                            if (is_jion_city.equals("0")){
                                adapter = new CityListAdapter(SearchCityActivity.this,1, mPath, mName, mPeopleNum, mChengyuName, mType, mTotalNum, mFanrong, mPro,mCityId);
                            }else {
                                adapter = new CityListAdapter(SearchCityActivity.this,0, mPath, mName, mPeopleNum, mChengyuName, mType, mTotalNum, mFanrong, mPro,mCityId);
                            }

                            pull_city_sort.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cities appended before the failing entry remain in the lists; notifying
                    // shows them instead of leaving the view out of step with its data.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                }

            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            String result = "";
            try {
                // An empty body returns null without touching cityBean, so onResponse then sees
                // the value left by the previous reply.
                result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                cityBean = JSON.parseObject(result);


            } catch (Exception e) {
                // A body that is not valid JSON resets cityBean, so onResponse skips this reply
                // instead of reusing an older one.
                cityBean = null;
            }
            return super.parseNetworkResponse(response);

        }

    }

    /**
     * Sends the city id under chengchi_id to the join endpoint; the reply goes to
     * addMethodCallBack, which shows no loading dialog.
     */
    private void addCity(String city_id) {

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_id", city_id);

        } catch (JSONException jsonErr) {
            jsonErr.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.cityapp.example/api/chengchi/join", false, new addMethodCallBack(RequestInfo.class), SearchCityActivity.this);
    }

    public class addMethodCallBack<T> extends JsonCallback<T> {

        public addMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // addBean was filled by parseNetworkResponse from this reply's body.
            if (!addBean.getBoolean("is_encrypt")) {
                //未加密
                try {
                    JSONObject jsonObject = JSON.parseObject(addBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(SearchCityActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {

                        // A successful join closes the search screen; a failure shows the server's
                        // msg and leaves the screen open.
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            String result = "";
            try {
                result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                // Unlike cityBean, addBean is not reset when parsing fails, so it keeps the
                // previous reply's value.
                addBean = JSON.parseObject(result);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);

        }

    }
}
