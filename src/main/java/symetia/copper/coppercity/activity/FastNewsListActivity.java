/*
 * A paged article list driven by pull-to-refresh. initView picks the title and the category id
 * from the "type" extra. initData requests the first page of perlimit items at offset 0. Pulling
 * down clears the lists and restarts from offset 0; pulling up requests the next page while
 * isUpLoad is true. fastMethodCallBack caches each raw reply in fastBean, appends each item to
 * five index-aligned lists and builds or refreshes FastAdapter. It then posts message 1 so
 * mHandler stops the refresh indicator. Tapping a row opens NewsFlashActivity with that item's
 * content and id.
 */
package symetia.copper.coppercity.activity;

import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ChangeTime;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 快报列表界面
 */
public class FastNewsListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    PullToRefreshListView pull_my_task;
    FastAdapter adapter;
    /**
     * Titles. str, str_id, str_content, str_time and str_desc are index-aligned: entry i of each
     * describes the same item, in server order.
     */
    private List<String> str;
    /**
     * Last raw reply, written by parseNetworkResponse and read by onResponse.
     */
    JSONObject fastBean;
    private List<String> str_id;
    private List<String> str_content;
    private List<String> str_time;
    private List<String> str_desc;
    /**
     * Offset of the next request, always uptime * perlimit.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    private String category_id;
    /**
     * Number of pull-ups since the last reset, used as the page index.
     */
    private int uptime = 0;
    /**
     * The total_counts value from the latest successful reply.
     */
    private int pertotal = 0;
    /**
     * Turns false once the items requested so far reach the server total. After that, pull-ups
     * send no request.
     */
    boolean isUpLoad = true;
    /**
     * Number of items expected once the current page arrives, (uptime + 1) * perlimit. It starts
     * at 10.
     */
    private int updatetotal = perlimit;

    /**
     * Must run before clear() or any append, which is why initData calls it first.
     */
    private void data() {

        str = new ArrayList<>();
        str_id = new ArrayList<>();
        str_content = new ArrayList<>();
        str_time = new ArrayList<>();
        str_desc = new ArrayList<>();
    }

    private void clear() {

        str.clear();
        str_id.clear();
        str_content.clear();
        str_time.clear();
        str_desc.clear();
    }

    @Override
    protected void initView() {

        setContentView(R.layout.fast_new);
        // The "type" extra must be present. "1" selects the first title and category id, and any
        // other value selects the second.
        if (getIntent().getStringExtra("type").equals("1")) {
            BaseTitleother.setTitle(this, true, "快报", "");
            category_id = "9";
        } else {
            BaseTitleother.setTitle(this, true, "城池公告", "");
            category_id = "12";
        }
    }

    @Override
    void initData() {

        data();
        pull_my_task = (PullToRefreshListView) findViewById(R.id.pull_my_task);
        pull_my_task.setOnRefreshListener(this);
        getFastArticle(perlimit, startPosition);
        pull_my_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(FastNewsListActivity.this, NewsFlashActivity.class);
                // Position 1 is treated as the first item (index 0), which matches a list whose
                // row 0 is a header.
                intent.putExtra("content", str_content.get(position - 1));
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("fast_id", str_id.get(position - 1));
                startActivity(intent);
            }
        });

    }

    private void getFastArticle(int limit, int offset) {

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("category_id", category_id);
            paramsContent.put("platform", 2);
            paramsContent.put("limit", limit);
            paramsContent.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-service.example/api/index/article_list", false, new fastMethodCallBack<>(RequestInfo.class), FastNewsListActivity.this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The adapter holds these same list objects, so clearing them and notifying empties the
        // view before the new request.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Resets paging so the restart behaves like the first load.
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        getFastArticle(perlimit, startPosition);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // For example, on the second pull-up uptime is 2, startPosition is 20 and updatetotal is
        // 30.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;


        if (isUpLoad) {
            getFastArticle(perlimit, startPosition);
        } else {
            // No callback will arrive on this path, so message 1 is posted here to stop the
            // spinner.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(FastNewsListActivity.this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the lists by reference. Appending to them and calling notifyDataSetChanged shows the
     * new rows, and the row count comes from the title list.
     */
    public class FastAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> mTitle;
        private List<String> mTime;
        private List<String> mContent;

        public FastAdapter(Context mContext, List<String> Title, List<String> Time, List<String> Content) {
            this.mContext = mContext;
            this.mTitle = Title;
            this.mTime = Time;
            this.mContent = Content;
        }

        @Override
        public int getCount() {
            return mTitle.size();
        }

        @Override
        public Object getItem(int position) {
            return mTitle.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fast_item, null);
                viewHolder.tx_title = (TextView) convertView.findViewById(R.id.tx_title);
                viewHolder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
                viewHolder.tx_content = (TextView) convertView.findViewById(R.id.tx_content);
                convertView.setTag(viewHolder);
            } else {
                // A recycled row reuses the holder stored in its tag, which avoids repeating
                // findViewById.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tx_title.setText(mTitle.get(position));
            viewHolder.tx_time.setText(mTime.get(position));
            viewHolder.tx_content.setText(mContent.get(position));


            return convertView;
        }

        public class ViewHolder {

            TextView tx_title;
            TextView tx_time;
            TextView tx_content;
        }
    }

    /**
     * Message 1 ends a running refresh. It is posted after every reply and when a pull-up finds no
     * more pages.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                if (pull_my_task.isRefreshing()) {
                    pull_my_task.onRefreshComplete();
                }
            }
        }
    };

    public class fastMethodCallBack<T> extends JsonCallback<T> {
        /**
         * 使用JSONCallback
         *
         * @param clazz
         */

        public fastMethodCallBack(Class<T> clazz) {
            super(clazz);

        }

        @Override
        public void onResponse(boolean success, T result, Request request, @Nullable Response response) {

            try {
                boolean isEncrypt = fastBean.getBoolean("is_encrypt");
                if (!isEncrypt) {
                    JSONObject json1 = JSON.parseObject(fastBean.getString("body"));
                    boolean success1 = json1.getBoolean("success");
                    if (!success1) {
                        Toast.makeText(FastNewsListActivity.this, json1.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {

                        // The total arrives as a string. A non-numeric value throws, and the page
                        // is skipped, though the spinner still stops.
                        pertotal = Integer.parseInt(json1.getString("total_counts"));

                        // For example, with a total of 25, the first page (updatetotal 10) allows
                        // more. The page with updatetotal 30 sets isUpLoad false. A total of
                        // exactly 10 stops after the first page.
                        if (updatetotal > pertotal || updatetotal == pertotal) {

                            isUpLoad = false;
                        }

                        JSONArray jsonArrayInfo = JSON.parseArray(json1.getString("data"));

                        for (int i = 0; i < jsonArrayInfo.size(); i++) {
                            JSONObject object = (JSONObject) jsonArrayInfo.get(i);
                            str.add(object.getString("title"));
                            str_id.add(object.getString("id"));
                            str_content.add(object.getString("content"));
                            str_desc.add(object.getString("desc"));
                            String str_time_change = ChangeTime.getStrTime1(object.getString("create_time"));
                            str_time.add(str_time_change);
                        }
                        // The adapter is created on the first successful reply and reused
                        // afterwards. Rows show the desc list, while taps pass the content list.
                        if (adapter == null) {

                            adapter = new FastAdapter(FastNewsListActivity.this, str, str_time, str_desc);
                            pull_my_task.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs outside the try, so the spinner stops even after an error or an encrypted
            // reply.
            mHandler.sendEmptyMessage(1);

        }

        /**
         * 重写此方法， 把解析封装在了里面
         *
         * @param response
         * @return
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Reads and caches the raw body for onResponse. An empty body returns null, and a
                // parse error leaves fastBean as it was.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }

                fastBean = JSON.parseObject(result);
            } catch (Exception e) {
            }

            return super.parseNetworkResponse(response);
        }
    }

}
