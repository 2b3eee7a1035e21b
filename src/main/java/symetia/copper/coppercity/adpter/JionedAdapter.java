/*
 * Lists join requests by name and time with a status button, and sends a consent request when the
 * button is tapped. A tap stores the row index in the position field and calls getList, which
 * posts the row's id through LazyRequest.requestukAes with a MethodCallBack. parseNetworkResponse
 * stores the parsed reply in the shared listBean. onResponse then reads listBean and either shows
 * the server message on failure or sets the row's status to 2 and refreshes the list on success.
 * mName sets the row count, so the other lists must be at least as long.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class JionedAdapter extends BaseAdapter  {
    /**
     * Holds the row most recently tapped. Each response callback copies this index when it is
     * created and changes mStatus at its own copy.
     */
    int position;
    private Context mContext;
    /**
     * Last parsed server reply, written by parseNetworkResponse and read by onResponse. It is
     * shared by every callback of this adapter, so each reply overwrites the previous one.
     */
    private JSONObject listBean ;
    private List<String> mName;
    private List<String> mTime;
    private List<Integer> mId;
    /**
     * Per-row status codes: 1 shows 同意 (agree) with the button enabled, while 2 shows 已同意
     * (agreed), 3 shows 拒绝 (refused) and 4 shows 已创建 (created), each with the button disabled.
     */
    private List<Integer> mStatus;
    Activity activity;
    public JionedAdapter(Context context,Activity activity, List<String> mName, List<String> time, List<Integer> id, List<Integer> status) {
        this.mContext = context;
        this.activity = activity;
        this.mName = mName;
        this.mTime = time;
        this.mId =id;
        this.mStatus=status;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.jioned_item, null);
            viewHolder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
           viewHolder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
            viewHolder.tx_gree = (TextView) convertView.findViewById(R.id.tx_gree);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tx_name.setText(mName.get(position));
        viewHolder.tx_time.setText(mTime.get(position));
        Log.i("sadasdasww",mStatus+"");
        // Entries are unboxed for the comparison, so a null status throws here.
        if(mStatus.get(position)==1){
            viewHolder.tx_gree.setText("同意");
            viewHolder.tx_gree.setEnabled(true);
        }else if(mStatus.get(position)==4){
            viewHolder.tx_gree.setText("已创建");
            viewHolder.tx_gree.setEnabled(false);
        }else if(mStatus.get(position)==3){
            viewHolder.tx_gree.setText("拒绝");
            viewHolder.tx_gree.setEnabled(false);
        }else if(mStatus.get(position)==2){
            viewHolder.tx_gree.setText("已同意");
            viewHolder.tx_gree.setEnabled(false);
        }
        viewHolder.tx_gree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This must run before getList, because the MethodCallBack built there reads the
                // field while it is being constructed.
                JionedAdapter.this.position=position;
                getList(mId.get(position),activity);
            }
        });
        return convertView;
    }


    private void getList(int id,Activity acitvity) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The request body holds a single field: for example, {"id":42} for a row whose mId
            // entry is 42. A JSONException is only printed, and the request is still sent.
            paramsContent.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LazyRequest.requestukAes(paramsContent, "https://www.appserver.example/api/chengchi/consent", false, new MethodCallBack<RequestInfo>(RequestInfo.class), acitvity);
    }
    public class MethodCallBack<T> extends JsonCallback<T> {

        private final int row = JionedAdapter.this.position;



        public MethodCallBack(Class<T> tClass) {

            super(tClass);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Only a reply whose is_encrypt flag is false is handled. Its body field holds a JSON
            // string that is parsed a second time to read success and msg.
            if (!listBean.getBoolean("is_encrypt")) {
                try {

                    JSONObject jsstatus =   JSON.parseObject(listBean.getString("body"));
                    if(!jsstatus.getBoolean("success")){
                        Toast.makeText(mContext,jsstatus.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else{
                        // row is a primitive int, so remove(int) drops the entry at that index
                        // rather than a matching value. Removing and then inserting at row
                        // replaces the entry: for example, row 3 goes from 1 to 2, and after the
                        // refresh its button reads 已同意 and is disabled.
                        mStatus.remove(row);
                        mStatus.add(row,2);
                        notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }


        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // An empty body returns null without calling the superclass parser, and listBean
                // keeps its previous value. Any parse error is swallowed, so
                // super.parseNetworkResponse still runs.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                listBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }


    public class ViewHolder {
        TextView tx_name, tx_time,tx_gree;
    }
}
