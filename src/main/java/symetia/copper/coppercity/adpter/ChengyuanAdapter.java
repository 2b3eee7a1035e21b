/*
 * Shows a list of city members and lets a viewer with the right role remove one through a network
 * call. Each row's data sits at the same index in six parallel lists that the adapter shares with
 * its caller. getView binds a recycled row from those lists and wires its remove button to move,
 * which sends the member id. The nested callback parses the reply into the shared yaoBean field
 * first and reads it in onResponse. On success it deletes that member from all six lists and
 * refreshes the list.
 */
package symetia.copper.coppercity.adpter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class ChengyuanAdapter extends BaseAdapter {

    /**
     * Parallel lists indexed by row position. They must keep equal lengths, because getCount uses
     * only mHead while getView reads every list at the same index.
     */
    private Activity mContext;
    private List<String> mHead;
    private List<String> mVipType;
    private List<String> mName;
    private List<String> mPaiming;
    private List<String> mGongxian;
    private List<String> mId;


    /**
     * The lists are kept by reference, so removals made after a successful request also change the
     * caller's lists. The fourth argument fills mPaiming and the fifth fills mGongxian.
     */
    public ChengyuanAdapter(Activity mContext,
                                 List<String> mHead,
                                 List<String> mVipType,
                                 List<String> mName,
                                 List<String> mQiandao,
                                 List<String> mIsFish,
                                 List<String> mId) {

        this.mContext = mContext;
        this.mHead = mHead;
        this.mVipType = mVipType;
        this.mName = mName;
        this.mPaiming = mQiandao;
        this.mGongxian = mIsFish;
        this.mId = mId;
    }

    @Override
    public int getCount() {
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

        // Rows are recycled. A new row is inflated only when no old view is passed in; otherwise
        // its cached ViewHolder is reused, so every field below must be set again on each bind.
        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.city_chengyuan_item, null);
            holder.head = (ImageView) view.findViewById(R.id.head);
            holder.tx_paiming = (TextView) view.findViewById(R.id.tx_paiming);
            holder.tx_vip = (TextView) view.findViewById(R.id.tx_vip);
            holder.tx_name = (TextView) view.findViewById(R.id.tx_name);
            holder.tx_tichu = (TextView) view.findViewById(R.id.tx_tichu);
            holder.tx_gongixna = (TextView) view.findViewById(R.id.tx_gongixna);
            holder.tx_mine = (ImageView) view.findViewById(R.id.tx_mine);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }



        ImageManager.getInstance().loadCircleImage(mContext, mHead.get(i), holder.head);
        holder.tx_paiming.setText("持有算力：" + mPaiming.get(i) + "T");
        holder.tx_name.setText("名称：" + mName.get(i));
        holder.tx_gongixna.setText("贡献值：" + mGongxian.get(i) + "点");
        holder.tx_vip.setText(mVipType.get(i));
        // The remove button shows only when the stored "chengchi_type" is 城主 and this row's type
        // is not. A holder of that role therefore never sees it on a row of the same role,
        // including their own.
        if (SharedPreferences.getInstance().getString("chengchi_type", "").equals("城主")) {
            if (mVipType.get(i).equals("城主")) {
                holder.tx_tichu.setVisibility(View.GONE);
            } else {
                holder.tx_tichu.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tx_tichu.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so a recycled view captures this row's index i,
        // not the index of the row it showed before.
        holder.tx_tichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Only the most recently tapped row is remembered here. The callback finds the
                 // row to remove by the member id it was sent for.
                 position=i;
                move(mId.get(i));
            }
        });
        //判断自己
        if(Integer.parseInt(mId.get(i))==SharedPreferences.getInstance().getInt("id",-1)){
            holder.tx_mine.setVisibility(View.VISIBLE);
        }else {
            holder.tx_mine.setVisibility(View.GONE);
        }
        return view;
    }

     private int position;

    /**
     * Sends {"user_id": card_id} and stores the id on the callback, so the result is matched to a
     * member and not to a position that may have shifted.
     */
    private void move(String card_id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {

            paramsContent.put("user_id", card_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        moveMethodCallBack<RequestInfo> callBack = new moveMethodCallBack<>(RequestInfo.class);
        callBack.cardId = card_id;
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/chengchi/chengzhu_remove_members", false,
                callBack, mContext);
    }

    /**
     * Raw reply object that parseNetworkResponse writes and onResponse reads. It is a single
     * adapter field, so the most recent parsed reply is the one that gets read.
     */
    JSONObject yaoBean;

    public class moveMethodCallBack<T> extends JsonCallback<T> {

        String cardId;

        public moveMethodCallBack(Class<T> b) {
            super(b);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request,
                               @Nullable Response response) {
            // A reply flagged "is_encrypt" is dropped without any message. Otherwise the real
            // result is the JSON text held in its "body" field.
            if (yaoBean.getBoolean("is_encrypt")) {
                return;
            }
            try {
                JSONObject jsonObject = JSON.parseObject(yaoBean.getString("body"));

                if (jsonObject.getBoolean("success")) {
                    Toast.makeText(mContext, "移除成功！", Toast.LENGTH_SHORT).show();
                    // Example: if cardId is at index 2, entry 2 is removed from each of the six
                    // lists. The rows keep lining up, and notifyDataSetChanged redraws the list.
                    int index = mId.indexOf(cardId);
                    mHead.remove(index);
                    mVipType.remove(index);
                    mName.remove(index);
                    mPaiming.remove(index);
                    mGongxian.remove(index);
                    mId.remove(index);
                    notifyDataSetChanged();
                } else if(jsonObject.getString("error_code").equals("05")){
                    new TuiChuUtils(mContext).sendTuchu();
                }else {
                    Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response)  {
            try {
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                yaoBean = JSON.parseObject(json);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call,
                            @Nullable Response response,
                            @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(mContext, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds a row's child views so findViewById runs only when the row is inflated.
     */
    public class ViewHolder {
        ImageView head;
        TextView tx_paiming;
        TextView tx_vip;
        TextView tx_name;
        TextView tx_gongixna;
        TextView tx_tichu;
        ImageView tx_mine;
    }
}
