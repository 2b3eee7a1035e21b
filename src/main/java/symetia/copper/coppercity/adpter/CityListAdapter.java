/*
 * Fills city_list_item rows from parallel lists, taking the row count from the path list, and lets
 * the user send a join request for a row's city. getView binds the image, name, fanrong, head
 * count, level icons and a percentage, and wires the apply button to jionCity with that row's city
 * id. jionCity posts a JSON body through LazyRequest with a getArticle callback. The callback's
 * parseNetworkResponse stores the raw reply in the shared ArticalBean field, and its onResponse
 * later reads that field, so onResponse depends on parseNetworkResponse having run first for the
 * same reply.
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
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class CityListAdapter extends BaseAdapter {
    private Activity mContext;
    private List<String> mPath;
    private List<String> mName;
    private List<String> mChengyuName;
    private List<String> mPeopleNum,mTotalNum;
    private List<Integer> mType;
    private List<String> mFanrong;
    /**
     * Set from the constructor's which argument and never changed. A value of 0 hides the apply
     * button; any other value shows it.
     */
    private int flag;
    private List<Integer> mPro,mCityId;
    /**
     * Shared by the two callback methods below. It is written while the reply is parsed and read
     * when the result is delivered, and holds the whole reply object with its is_encrypt and body
     * keys.
     */
    JSONObject ArticalBean;
    /**
     * The lists are stored by position. pro and cityId hold Integers, and every list must be at
     * least as long as path.
     */
    public CityListAdapter(Activity context, int which,List<String> path, List<String> name, List<String> peopleNum,List<String> chengyuName, List<Integer> type,List<String> totalNum, List<String> fanrong,List<Integer> pro,List<Integer> cityId) {

        mContext=context;
        mPath=path;
        mName=name;
        mChengyuName=chengyuName;
        mType=type;
        mPeopleNum=peopleNum;
        mTotalNum=totalNum;
        mFanrong=fanrong;
        flag=which;
        mPro=pro;
        mCityId=cityId;

    }

    @Override
    public int getCount() {
        return mPath.size();
    }

    @Override
    public Object getItem(int i) {
        return mPath.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder {
        ImageView img_city_head,img_lever_01,img_lever_02,img_lever_03,img_lever_04,img_lever_05, img_apply;
        TextView tx_city_name,tx_chengzhu,tx_fanrongdui,tx_people_num,tx_pro;
    }
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view == null){
            viewHolder=new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.city_list_item, null);
            viewHolder.img_city_head = view.findViewById(R.id.img_city_head);
            viewHolder.img_lever_01 = view.findViewById(R.id.img_lever_01);
            viewHolder.img_lever_02 = view.findViewById(R.id.img_lever_02);
            viewHolder.img_lever_03 = view.findViewById(R.id.img_lever_03);
            viewHolder.img_lever_04= view.findViewById(R.id.img_lever_04);
            viewHolder.img_lever_05 = view.findViewById(R.id.img_lever_05);
            viewHolder.tx_city_name= view.findViewById(R.id.tx_city_name);
            viewHolder.tx_chengzhu= view.findViewById(R.id.tx_chengzhu);
            viewHolder.tx_fanrongdui= view.findViewById(R.id.tx_fanrongdui);
            viewHolder.tx_people_num= view.findViewById(R.id.tx_people_num);
            viewHolder.img_apply = view.findViewById(R.id.img_apply);
            viewHolder.tx_pro = view.findViewById(R.id.tx_pro);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)view.getTag();
        }
        ImageManager.getInstance().loadCircleImage( mContext,mPath.get(i),viewHolder.img_city_head);

        viewHolder.tx_city_name.setText("名称："+mName.get(i));
        viewHolder.tx_chengzhu.setText("城主："+mChengyuName.get(i));
        viewHolder.tx_fanrongdui.setText("繁荣度："+mFanrong.get(i));
        // Joins the two counts with a slash, so "12" and "50" show 12/50.
        viewHolder.tx_people_num.setText(mPeopleNum.get(i)+"/"+mTotalNum.get(i));

        // A type n from 1 to 5 shows the first n level icons and marks the rest INVISIBLE, which
        // keeps their space in the row. For any other value no branch runs, and the icons keep the
        // recycled row's state. The == comparison unboxes the Integer, so a null entry throws.
        if (mType.get(i)==1){
            viewHolder.img_lever_01.setVisibility(View.VISIBLE);
            viewHolder.img_lever_02.setVisibility(View.INVISIBLE);
            viewHolder.img_lever_03.setVisibility(View.INVISIBLE);
            viewHolder.img_lever_04.setVisibility(View.INVISIBLE);
            viewHolder.img_lever_05.setVisibility(View.INVISIBLE);
        }else if (mType.get(i)==2){
            viewHolder.img_lever_01.setVisibility(View.VISIBLE);
            viewHolder.img_lever_02.setVisibility(View.VISIBLE);
            viewHolder.img_lever_03.setVisibility(View.INVISIBLE);
            viewHolder.img_lever_04.setVisibility(View.INVISIBLE);
            viewHolder.img_lever_05.setVisibility(View.INVISIBLE);
        }else if (mType.get(i)==3){
            viewHolder.img_lever_01.setVisibility(View.VISIBLE);
            viewHolder.img_lever_02.setVisibility(View.VISIBLE);
            viewHolder.img_lever_03.setVisibility(View.VISIBLE);
            viewHolder.img_lever_04.setVisibility(View.INVISIBLE);
            viewHolder.img_lever_05.setVisibility(View.INVISIBLE);
        }else if (mType.get(i)==4){
            viewHolder.img_lever_01.setVisibility(View.VISIBLE);
            viewHolder.img_lever_02.setVisibility(View.VISIBLE);
            viewHolder.img_lever_03.setVisibility(View.VISIBLE);
            viewHolder.img_lever_04.setVisibility(View.VISIBLE);
            viewHolder.img_lever_05.setVisibility(View.INVISIBLE);
        }else if (mType.get(i)==5){
            viewHolder.img_lever_01.setVisibility(View.VISIBLE);
            viewHolder.img_lever_02.setVisibility(View.VISIBLE);
            viewHolder.img_lever_03.setVisibility(View.VISIBLE);
            viewHolder.img_lever_04.setVisibility(View.VISIBLE);
            viewHolder.img_lever_05.setVisibility(View.VISIBLE);
        }

        // The owner line is hidden in both branches; only the apply button depends on flag.
        if (flag==0){
            viewHolder.tx_chengzhu.setVisibility(View.GONE);
            viewHolder.img_apply.setVisibility(View.GONE);
        }else {
            viewHolder.tx_chengzhu.setVisibility(View.GONE);
            viewHolder.img_apply.setVisibility(View.VISIBLE);
        }
        // Shows the integer with a percent sign, e.g. 45 becomes 45%.
        viewHolder.tx_pro.setText(String.valueOf(mPro.get(i))+"%");

        // A new listener is set on every bind, so a recycled row's button uses the current
        // position i rather than the one its row was first created for.
        viewHolder.img_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jionCity(mCityId.get(i));
            }
        });
        return view;
    }
    /**
     * Builds the request body with chengchi_id and an empty remark. A JSONException from put is
     * only printed, and the request is still sent.
     */
    private void jionCity(int chengchi_id){

        org.json.JSONObject paramsObj = new org.json.JSONObject();

        try {
            paramsObj.put("chengchi_id",chengchi_id );

            paramsObj.put("remark","");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The getArticle callback carries the Activity, which is used for its loading dialog and
        // toasts.
        LazyRequest.requestukAes(paramsObj, "https://app.example/api/chengchi/join", false, new getArticle<RequestInfo>(mContext, RequestInfo.class), mContext);
    }
    /**
     * Callback type passed to LazyRequest; its fixed loading text goes to the DialogCallback
     * constructor.
     */
    public class getArticle<T> extends DialogCallback<T> {


        public getArticle(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载中....");

        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // Only replies with is_encrypt false are handled; otherwise nothing happens. The body
            // key holds a JSON string that is parsed again to read success, error_code and msg.
            if (!ArticalBean.getBoolean("is_encrypt")) {
                try {

                    com.alibaba.fastjson.JSONObject articalRespon = JSON.parseObject(ArticalBean.getString("body"));
                    if (articalRespon.getBoolean("success")) {

                        Toast.makeText(mContext, "申请成功，等待城主审核！", Toast.LENGTH_SHORT).show();


                    } else {
                        // An error_code of "05" calls TuiChuUtils.sendTuchu, and any other failure
                        // shows the server's msg as a toast. Any exception in this block, such as
                        // from a missing key, is printed and swallowed.
                        if (articalRespon.getString("error_code").equals("05")) {
                            /**退出*/
                            new TuiChuUtils(mContext).sendTuchu();
                        } else {
                            Toast.makeText(mContext, articalRespon.getString("msg"), Toast.LENGTH_SHORT).show();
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
                // The reply text is read here to fill ArticalBean. An empty body returns null
                // without calling the superclass. Parse errors are ignored, which leaves
                // ArticalBean as it was.
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                ArticalBean = com.alibaba.fastjson.JSON.parseObject(responseData);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);

        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

            // Runs the base error handling first, then adds a toast asking the user to reload.
            super.onError(isFromCache, call, response, e);
            Toast.makeText(mContext, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
        }
    }

}
