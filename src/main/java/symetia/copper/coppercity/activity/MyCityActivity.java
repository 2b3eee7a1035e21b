/*
 * Fetches the user's city list from the server once the screen is set up, and shows each city as a
 * ListView row with its logo, name, sn, member count and tongban reward. initData finds the list
 * and calls getCityList, which sends an empty parameter object through LazyRequest.requestukAes
 * with a getMethodCallBack. That callback's parseNetworkResponse keeps the raw JSON envelope in
 * cardBean. onResponse then reads that envelope, appends each city to the parallel lists and
 * installs a MyAdapter over them.
 */
package symetia.copper.coppercity.activity;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MyCityActivity extends BaseActivity{

    ListView mylist;
    /**
     * Parallel lists indexed alike: entry i of each list describes the same city, so they must
     * always be appended together.
     */
    private List<String> Head = new ArrayList<String>();
    private List<String> Name = new ArrayList<>();
    private List<String> ID = new ArrayList<>();
    private List<String> PeopleNum = new ArrayList<>();
    private List<String> Tongban = new ArrayList<>();
    private List<String> CityId = new ArrayList<>();
    
    /**
     * Holds the raw response envelope stored by parseNetworkResponse; onResponse reads is_encrypt
     * and body from it.
     */
    private JSONObject cardBean;

    @Override
    protected void initView() {
        setContentView(R.layout.my_city);
        BaseTitleother.setTitle(this,true,"我的城池","");
    }

    @Override
    void initData() {
        mylist = (ListView) findViewById(R.id.mylist);
        // Must come after findViewById, because the response handler sets its adapter on mylist.
        getCityList();
    }

    private void getCityList() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // Sends an empty JSON object; the reply is handled by getMethodCallBack, whose onResponse
        // fills the lists.
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/chengchi/list", false, new getMethodCallBack(RequestInfo.class), this);
    }
    
    class MyAdapter extends BaseAdapter {

        private List<String> mHead,mName,mID,mPeopleNum,mTongban;
        /**
         * Keeps references to the activity's lists, not copies. The row count is the size of the
         * name list, so every other list must be at least that long.
         */
        public MyAdapter(List<String> Head, List<String> Name, List<String> ID, List<String> PeopleNum,List<String> Tongban) {
            this.mHead = Head;
            this.mName = Name;
            this.mID = ID;
            this.mPeopleNum = PeopleNum;
            this.mTongban = Tongban;

        }

        @Override
        public int getCount() {
            return mName.size();
        }

        @Override
        public Object getItem(int i) {
            return mName.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A row view is inflated only when no recycled one is passed in. Its child views are
            // cached in a ViewHolder tag, so reused rows skip findViewById.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(MyCityActivity.this).inflate(R.layout.my_city_item, null);

                holder.img_head = (ImageView) view.findViewById(R.id.city_head);
                holder.tx_name = (TextView) view.findViewById(R.id.tx_city_name);
                holder.tx_id = (TextView) view.findViewById(R.id.tx_id);
                holder.tx_people = (TextView) view.findViewById(R.id.tx_people);
                holder.tx_get_jiangli = (TextView) view.findViewById(R.id.tx_get_jiangli);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ImageManager.getInstance().loadUrlImage(MyCityActivity.this,mHead.get(i),holder.img_head);
            holder.tx_name.setText(mName.get(i));
            holder.tx_id.setText(mID.get(i));
            // The member count is shown out of a fixed 100; for example, "37" is displayed as
            // "37/100".
            holder.tx_people.setText(mPeopleNum.get(i)+"/100");
            holder.tx_get_jiangli.setText("贡献奖励"+mTongban.get(i)+"铜板");

            return view;
        }

        public class ViewHolder {
            ImageView img_head;
            TextView tx_name, tx_id, tx_people,tx_get_jiangli;
        }
    }
    
    public class getMethodCallBack<T> extends JsonCallback<T> {

        public getMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            try {
                // Relies on parseNetworkResponse having stored the envelope first; the parsed
                // value t is not read. When is_encrypt is true, nothing is shown.
                boolean isEncrypt = cardBean.getBoolean("is_encrypt");
                if(!isEncrypt) {
                    JSONObject body = JSON.parseObject(cardBean.getString("body"));
                    if (!body.getBoolean("success")) {
                        String errcode = body.getString("error_code");
                        // An error_code of "05" hands off to TuiChuUtils.sendTuchu; any other
                        // failure shows the server's msg as a toast.
                        if (errcode.equals("05")) {
                            new TuiChuUtils(MyCityActivity.this).sendTuchu();
                        } else {//失败
                          Toast.makeText(MyCityActivity.this,body.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    } else {//成功
                        // Each successful reply appends to the lists, which are not cleared here,
                        // and a fresh MyAdapter is set over them.
                        JSONArray array = JSON.parseArray(body.getString("data"));
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject object = (JSONObject) array.get(i);
                                Head.add(object.getString("logo"));
                                Name.add(object.getString("name"));
                                ID.add(object.getString("sn"));
                                CityId.add(object.getString("id"));
                                PeopleNum.add(object.getString("user_nums"));
                                Tongban.add(object.getString("tongban"));
                       }
                        mylist.setAdapter(new MyAdapter(Head,Name,ID,PeopleNum,Tongban));
                    }
                }
            } catch (Exception e) {
                // Missing keys or malformed JSON anywhere above end up here and are only logged.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Shows a generic reload prompt after the superclass's own error handling.
            Toast.makeText(MyCityActivity.this,"加载失败，请重新加载",Toast.LENGTH_SHORT).show();
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String res = response.body().string();
                // An empty body returns null before cardBean is touched, without calling the
                // superclass parser.
                if(TextUtils.isEmpty(res)){
                    return null;
                }
                // Stores the whole envelope for onResponse. Parse errors are swallowed, and the
                // superclass parser still runs afterwards.
                cardBean  = JSON.parseObject(res);
            }catch (Exception e){}
            return super.parseNetworkResponse(response);
        };

    }
}
