/*
 * Lets the user choose the default chengchi from a server list. initData requests the list, and
 * getMethodCallBack fills five parallel lists and attaches a ChangeAdapter. Tapping a row makes it
 * the only checked row, stores its index in Choose_position and calls jiluCityList, which posts
 * that row's id to set_default. On success jiluMethodCallBack saves the id, broadcasts
 * action.qiehuan.city and closes the screen. Each callback parses the raw reply into its own
 * field, cardBean or juluBean, in parseNetworkResponse, and its onResponse reads that field.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class ChangeCityActivity extends BaseActivity {
    private int currentTemp = 2;
    private ListView list_city;
    private RelativeLayout rela_back;
    /**
     * Parallel lists indexed by row: Head holds logo URLs, Name the names, ID the sn shown on the
     * right, CityId the id sent to the server, and mFlag whether the row shows the check mark.
     */
    private List<String> Head;
    private List<String> Name;
    private List<String> ID;
    private List<Boolean> mFlag;
    private List<String> CityId;
    /**
     * Stays -1 until a row is tapped; jiluCityList and the success branch read CityId at this
     * index, so they depend on a tap having set it first.
     */
    private int Choose_position = -1;
    /**
     * Creates the empty lists that getMethodCallBack appends to.
     */
    private void setdata(){
        Head = new ArrayList<String>();
        Name = new ArrayList<String>();
        ID = new ArrayList<String>();
        mFlag = new ArrayList<Boolean>();
        CityId = new ArrayList<String>();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.change_city);
    }

    @Override
    void initData() {
        rela_back= (RelativeLayout)findViewById(R.id.rela_back);
        list_city = (ListView)findViewById(R.id.list_city);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The lists must exist before the list request, whose callback appends to them.
        setdata();
        getCityList();
    }

    /**
     * Envelope of the list reply, filled by getMethodCallBack.parseNetworkResponse and read by its
     * onResponse.
     */
    private JSONObject cardBean;
    private void getCityList(){
        org.json.JSONObject paramsContent =  new org.json.JSONObject();
        // The list request sends an empty JSON body.
        LazyRequest.requestukAes(paramsContent, "https://www.service-host.example/api/chengchi/list", false, new getMethodCallBack<RequestInfo>(RequestInfo.class),this);
    }

    /**
     * Envelope of the set_default reply, filled and read by jiluMethodCallBack.
     */
    private JSONObject juluBean;
    private void jiluCityList(){
        org.json.JSONObject paramsContent =  new org.json.JSONObject();
        try{
            // The id string from the list's id field of the chosen row is sent as chengchi_id.
            paramsContent.put("chengchi_id",CityId.get(Choose_position));
        }catch (JSONException e){
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.service-host.example/api/chengchi/set_default", false, new jiluMethodCallBack<RequestInfo>(RequestInfo.class),this);
    }

    /**
     * Handles the set_default reply for the row chosen in the adapter.
     */
    public class jiluMethodCallBack<T> extends JsonCallback<T> {
        public jiluMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            boolean is_encrypt = juluBean.getBoolean("is_encrypt");
            try{
                // Only unencrypted replies are handled; an encrypted one leaves the screen as it
                // is.
                if (!is_encrypt){
                    JSONObject objs = JSON.parseObject(juluBean.getString("body"));
                    boolean success = objs.getBoolean("success");
                    if (!success){
                        String error_code = objs.getString("error_code");
                        // error_code "05" goes to TuiChuUtils.sendTuchu; other failures show the
                        // server's msg and keep the screen open.
                        if (error_code.equals("05")){
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(ChangeCityActivity.this);
                            tuiChuUtils.sendTuchu();
                        }else {
                            Toast.makeText(ChangeCityActivity.this,objs.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // The saved id, the broadcast and finish() happen only after the server
                        // accepts the choice; the check mark moved at tap time regardless.
                        SharedPreferences.getInstance().putString("chengchi_id",CityId.get(Choose_position));
                        Intent intent = new Intent();
                        intent.setAction("action.qiehuan.city");
                        sendBroadcast(intent);
                        finish();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * Shows a reload toast after the superclass handling; nothing is retried automatically.
         */
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(ChangeCityActivity.this,"加载失败，请重新加载",Toast.LENGTH_SHORT).show();
        }

        /**
         * An empty body returns null without touching juluBean, and parse failures are ignored.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try{
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                juluBean = JSON.parseObject(result);
            }catch (Exception e){

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Handles the list reply and builds the adapter from it.
     */
    public class getMethodCallBack<T> extends JsonCallback<T> {
        public getMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            boolean is_encrypt = cardBean.getBoolean("is_encrypt");
            try{
                if (!is_encrypt){
                    JSONObject objs = JSON.parseObject(cardBean.getString("body"));
                    boolean success = objs.getBoolean("success");
                    if (!success){
                        String error_code = objs.getString("error_code");
                        if (error_code.equals("05")){
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(ChangeCityActivity.this);
                            tuiChuUtils.sendTuchu();
                        }else {
                            Toast.makeText(ChangeCityActivity.this,objs.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // data is an array of city objects; each one adds one entry to each of the
                        // five lists.
                        JSONArray cityObjs = JSON.parseArray(objs.getString("data"));
                        for (int i = 0; i < cityObjs.size();i++){
                            JSONObject objItem = (JSONObject) cityObjs.get(i);
                            Head.add(objItem.getString("logo"));
                            Name.add(objItem.getString("name"));
                            ID.add(objItem.getString("sn"));
                            CityId.add(objItem.getString("id"));
                            // A default_city of "1" marks the row checked at first; any other
                            // value leaves it unchecked.
                            if (objItem.getString("default_city").equals("1")){
                                mFlag.add(true);
                            }else {
                                mFlag.add(false);
                            }
                        }
                        // The adapter receives these list objects themselves, so when a row click
                        // rebuilds mFlag, the activity's list changes too.
                        list_city.setAdapter(new ChangeAdapter(ChangeCityActivity.this,Head,Name,ID,currentTemp,mFlag));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(ChangeCityActivity.this,"加载失败，请重新加载",Toast.LENGTH_SHORT).show();
        }

        /**
         * An empty body returns null without touching cardBean, and parse failures are ignored.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try{
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                cardBean = JSON.parseObject(result);
            }catch (Exception e){

            }
            return super.parseNetworkResponse(response);
        }
    }
    /**
     * Renders one row per entry in mName using a view holder; it keeps references to the
     * activity's lists rather than its own.
     */
    class ChangeAdapter extends BaseAdapter {

        private Activity activity;
        private List<String> mHead;//头像
        private List<String> mName;//名字
        private List<String> mID;// 右侧id
        private int temp;
        private List<Boolean> mFlag;
        public ChangeAdapter(Activity activity ,List<String> mHead,List<String> mName,List<String> mID,int temp,List<Boolean> mFlag){
            this.activity = activity;
            this.mHead = mHead;
            this.mName = mName;
            this.mID = mID;
            this.temp = temp;
            this.mFlag = mFlag;
        }
        @Override
        public int getCount() {
            // The row count comes from mName, so the other lists must be at least as long for
            // getView's lookups.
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
            // Views are recycled: a new holder is built only when convertView is null, and
            // otherwise it is taken from the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.change_city_item, null);
                holder.img_head = (ImageView)convertView.findViewById(R.id.img_head);
                holder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
                holder.tx_id = (TextView) convertView.findViewById(R.id.tx_id);
                holder.ll_item = (LinearLayout)convertView.findViewById(R.id.ll_item);
                holder.choose_img = (ImageView)convertView.findViewById(R.id.choose_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageManager.getInstance().loadUrlImage(activity,mHead.get(position),holder.img_head);
            holder.tx_name.setText(mName.get(position));
            holder.tx_id.setText(mID.get(position));
            // A listener is set on each bind, so a recycled view reports the position it currently
            // shows.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rebuilds mFlag with true only at the tapped index; with four rows, tapping
                    // row 2 gives false, false, true, false.
                    mFlag.clear();
                    for (int i = 0 ; i < mHead.size();i++){
                        if (i == position){
                            mFlag.add(true);
                        }else{
                            mFlag.add(false);
                        }
                    }
                    Choose_position = position;
                   // The check mark moves before the request is sent, so it shows the choice at
                   // once.
                   notifyDataSetChanged();
                    jiluCityList();
                }
            });

            // Checked rows show the mark; the rest use GONE rather than INVISIBLE, so the mark
            // takes no space.
            if (mFlag.get(position)){
                holder.choose_img.setVisibility(View.VISIBLE);
            }else {
                holder.choose_img.setVisibility(View.GONE);
            }
            return convertView;
        }
        /**
         * Holds the row's views so they are looked up once per inflated view.
         */
        public class ViewHolder {
            ImageView img_head;
            TextView tx_name;
            TextView tx_id;
            LinearLayout ll_item;
            ImageView choose_img;
        }
    }
}
