/*
 * Shows a list of requests, each with a head image, name, time and status button, from parallel
 * lists indexed by row. Clicking the button records the row and posts that row's id through
 * LazyRequest. MethodCallBack's parseNetworkResponse stores the raw reply in listBean, and
 * onResponse reads it and, on a success flag, marks the row as status 2 and refreshes. listBean is
 * one field shared by every callback of this adapter, so onResponse sees whichever reply was
 * parsed last.
 */
package symetia.copper.coppercity.adpter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class CheckJionAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mHead;
    private List<String> mName;
    private List<String> mTime;
    private List<Integer> mId;
    /**
     * Row of the last clicked button. getList hands it to that request's callback to update the row.
     */
    int position;
    private List<Integer> mStatus;
    Activity activity;

    public CheckJionAdapter(Context context, Activity activity, List<String> head, List<String> name, List<String> time, List<Integer> id, List<Integer> status) {
        this.mContext = context;
        this.activity = activity;
        this.mHead = head;
        this.mName = name;
        this.mTime = time;
        this.mId = id;
        this.mStatus = status;
    }

    @Override
    public int getCount() {
        // The row count follows mHead alone; the name, time, id and status lists must be at least
        // as long.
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
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.check_item, null);
            viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            viewHolder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
            viewHolder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
            viewHolder.tx_gree = (TextView) convertView.findViewById(R.id.tx_gree);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();


        }
        ImageManager.getInstance().loadCircleImage(mContext, mHead.get(i), viewHolder.img_head);

        viewHolder.tx_name.setText(mName.get(i));
        viewHolder.tx_time.setText(mTime.get(i));
        Log.i("sadasdasww", "" + mStatus);
        // Status 1 is the only state that leaves the button enabled; 2, 3 and 4 show their own
        // label and disable it. Any other value changes neither the text nor the enabled state, so
        // a recycled row keeps what it last showed.
        if (mStatus.get(i) == 1) {
            viewHolder.tx_gree.setText("同意");
            viewHolder.tx_gree.setEnabled(true);
        } else if (mStatus.get(i) == 4) {
            viewHolder.tx_gree.setText("已创建");
            viewHolder.tx_gree.setEnabled(false);
        } else if (mStatus.get(i) == 3) {
            viewHolder.tx_gree.setText("拒绝");
            viewHolder.tx_gree.setEnabled(false);
        } else if (mStatus.get(i) == 2) {
            viewHolder.tx_gree.setText("已同意");
            viewHolder.tx_gree.setEnabled(false);
        }

        // The listener is replaced on every bind and captures this row's final i, so a recycled
        // view never posts the id of the row it showed earlier. Buttons disabled above do not
        // deliver clicks.
        viewHolder.tx_gree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                position = i;
                getList(mId.get(i), activity);
            }
        });


        return convertView;
    }

    public class ViewHolder {
        TextView tx_name;
        ImageView img_head;
        TextView tx_time;
        TextView tx_gree;
    }

    private JSONObject listBean;

    /**
     * Builds a body with only "id" and sends it with a new callback. The row is copied into
     * callBack.row here, so a later click that overwrites position does not change which row this
     * reply updates.
     */
    private void getList(int id, Activity acitvity) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {

            paramsContent.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MethodCallBack<RequestInfo> callBack = new MethodCallBack<RequestInfo>(RequestInfo.class);
        callBack.row = position;
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/chengchi/consent", false, callBack, acitvity);
    }

    public class MethodCallBack<T> extends JsonCallback<T> {
        int row;

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T model, Request request, @Nullable Response response) {
            // Only a reply whose is_encrypt is false is handled. Its body field is itself a JSON
            // string that is parsed a second time, and the success flag decides between showing
            // msg in a toast and updating the row.
            if (!listBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject jj = JSON.parseObject(listBean.getString("body"));
                    if (!jj.getBoolean("success")) {
                        Toast.makeText(mContext, jj.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {

                        // Removing and then adding at the same index replaces the value while
                        // keeping the list's size and order. For example, row 3 with status 1
                        // becomes status 2, and its button is redrawn with the status-2 label,
                        // disabled.
                        mStatus.remove(row);
                        mStatus.add(row, 2);
                        notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            String res = null;
            try {
                res = response.body().string();
                // An empty body returns null before listBean is assigned, and parse exceptions are
                // ignored; in both cases listBean keeps whatever reply was stored before.
                if (TextUtils.isEmpty(res)) return null;
                listBean = JSON.parseObject(res);

            } catch (Exception ub) {

            }
            return super.parseNetworkResponse(response);
        }
    }
}
