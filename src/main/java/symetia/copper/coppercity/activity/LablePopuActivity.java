/*
 * Loads a list of tags from the server, shows them in a three-column grid, lets the user tick up
 * to five, then posts the chosen ids and opens MainActivity once the server reports success.
 * initData wires the views and calls getLable. Its callback's parseNetworkResponse stores the
 * parsed response in lableBean, and onResponse reads that field to fill tagBeanList and attach a
 * TagAdapter. TagAdapter creates selectList, which the activity shares, and changes it on icon
 * taps. The confirm text sends selectList through changeLable, whose callback uses nameBean in the
 * same way.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.Adpter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.tagview.TagBean;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class LablePopuActivity extends BaseActivity{
  private MyRecyclerView tagRecyclerView;
    private GridView gridView;
    private Adpter adpter;
    private TextView tx_choose_suc;
    /**
     * Each successful tag fetch appends to this list and nothing clears it, so repeated fetches
     * would show duplicate rows.
     */
    private List<TagBean> tagBeanList=new ArrayList<>();
    private TagAdapter tagAdapter;
    List<String> image=new ArrayList<>();
    /**
     * Stays null until a TagAdapter is built, which happens only after tags arrive, so the confirm
     * handler checks for null before reading it.
     */
    private List<TagBean>selectList;
    /**
     * Each field holds the parsed top-level response of one request; parseNetworkResponse writes
     * it and onResponse reads it.
     */
    JSONObject nameBean,lableBean;
    TextView tx_choose_num;
    @Override
    protected void initView() {
        setContentView(R.layout.lable_popu);
    }

    @Override
    void initData() {
        tagRecyclerView=(MyRecyclerView)findViewById(R.id.tag_rv);
        tx_choose_num=(TextView) findViewById(R.id.tx_choose_num);
        tx_choose_suc=(TextView)findViewById(R.id.tx_choose_suc);
       // The request is sent before the click listener is set; confirming before any tags load
       // only shows the "choose a tag" toast.
       getLable();
        tx_choose_suc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   if (selectList != null && selectList.size()>0){
                       changeLable(selectList);
                   }else {
                       Toast.makeText(LablePopuActivity.this,"请选择标签",Toast.LENGTH_SHORT).show();
                   }


                }

            });

        }

    private void getLable() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // The tag list request sends an empty parameter object.
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/base/get_tags", false, new getlableMethodCallBack<>(RequestInfo.class),this);
    }

    public class getlableMethodCallBack<T> extends JsonCallback<T> {

        public getlableMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Only responses whose is_encrypt flag is false are handled; any other response leaves
            // the grid empty. The "body" value is itself a JSON string and is parsed a second
            // time.
            if (!lableBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject jsonObject = JSON.parseObject(lableBean.getString("body"));
                    if (jsonObject.getBoolean("success")) {
                        com.alibaba.fastjson.JSONArray jsonArray=JSON.parseArray(jsonObject.getString("data"));
                        // The layout manager and adapter are attached only when the data array is
                        // non-empty, so an empty tag list leaves the grid without an adapter.
                        if (jsonArray.size()>0){
                            for (int i=0;i<jsonArray.size();i++){
                            JSONObject object=(JSONObject)jsonArray.get(i);
                            // The numeric id is turned into a string before it is stored in the
                            // TagBean.
                            tagBeanList.add(new TagBean(String.valueOf(object.getInteger("id")),object.getString("name"),object.getString("is_get"),object.getString("log")));

                        }
                        GridLayoutManager layoutManage = new GridLayoutManager(LablePopuActivity.this,3);
                        tagRecyclerView.setLayoutManager(layoutManage);
                        tagAdapter = new TagAdapter(tagBeanList);
                        tagRecyclerView.setAdapter(tagAdapter);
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
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    // An empty body returns null without touching lableBean.
                    return null;
                } else {
                    lableBean = JSON.parseObject(body);
                }
            } catch (Exception e) {
            }
            // The response body has already been read above, and this call still receives the same
            // response object.
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Builds {"tag_id": [...]} with ids in selection order; tapping tag 7 and then tag 3 sends [7,
     * 3].
     */
    private void changeLable(List<TagBean> choose_id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        JSONArray jsonArray=new JSONArray();
        for (int i=0;i<choose_id.size();i++){
            jsonArray.put(choose_id.get(i).getTag_id());
        }
        try {
            paramsContent.put("tag_id", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/base/update_tags", false, new ChangeMethodCallBack<>(RequestInfo.class),this);
    }

    public class ChangeMethodCallBack<T> extends JsonCallback<T> {

        public ChangeMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Same two-level parse as the tag list; on success it opens MainActivity and finish()
            // takes this screen off the back stack.
            if (!nameBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject jsonObject = JSON.parseObject(nameBean.getString("body"));
                    if (jsonObject.getBoolean("success")) {
                        Intent intent1 = new Intent(LablePopuActivity.this, MainActivity.class);
                        startActivity(intent1);
                      finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                } else {
                    // Like the tag callback, an empty body returns null and leaves nameBean
                    // unchanged.
                    nameBean = JSON.parseObject(body);
                }
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    //标签选择列表适配器
    public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {
        private List<TagBean> tagList;
        /**
         * One flag shared by every row; each tap recomputes it from the tapped row's text view, so
         * it carries no state between taps.
         */
        private boolean isSelected=false;


        public TagAdapter(List<TagBean> tagList) {
            this.tagList = tagList;
            // Replaces the activity's selectList, so building a new adapter discards any earlier
            // choices.
            selectList=new ArrayList<>();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public  TextView mTextView;
          public   ImageView img_tag;
            public ViewHolder(View view) {
                super(view);
                mTextView = (TextView) view.findViewById(R.id.tag_tv);
                img_tag=(ImageView)view.findViewById(R.id.img_tag);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lable_tag_item, parent, false);

            final ViewHolder vh = new ViewHolder(view);

            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.mTextView.setText(tagList.get(position).getTag_name());
            // selectList holds the same TagBean objects taken from tagList, so contains finds a
            // row that was chosen earlier. Holders are recycled, so the selected state and icon
            // must be reset on every bind.
            boolean chosen = selectList.contains(tagList.get(position));
            // The text view's selected state is the per-row flag that the click handler reads to
            // decide whether a tap selects or deselects.
            holder.mTextView.setSelected(chosen);
            if (chosen) {
                ImageManager.getInstance().loadResImage(LablePopuActivity.this,R.mipmap.lable_gou,holder.img_tag);
            } else {
                ImageManager.getInstance().loadUrlImage(LablePopuActivity.this, tagList.get(position).getTag_path(),holder.img_tag);
            }
            holder.itemView.setTag(tagList.get(position));
            // Logs the current selection on every bind.
            for (int i=0;i<selectList.size();i++){
                Log.i("dfrgth2",""+selectList.get(i).getTag_name());
            }
            // The listener captures the position at bind time and uses it to pick the TagBean to
            // add or remove.
            holder.img_tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // A row that is not selected becomes a candidate to select, and a selected row
                   // is deselected.
                   isSelected = !holder.mTextView.isSelected();
                    if (isSelected){
                        // The cap is five: with five tags chosen, a sixth tap only shows a toast,
                        // and the row, icon and count stay unchanged.
                        if (selectList.size()<5){
                        holder.mTextView.setSelected(true);
                        ImageManager.getInstance().loadResImage(LablePopuActivity.this,R.mipmap.lable_gou,holder.img_tag);
                        selectList.add(tagList.get(position));
                          tx_choose_num.setText(""+selectList.size());
                    }else {
                            Toast.makeText(LablePopuActivity.this,"最多选择五个",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Log.i("dfrgth","取消"+position);
                        holder.mTextView.setSelected(false);
                        // Deselecting puts back the tag's own image in place of the tick icon.
                        ImageManager.getInstance().loadUrlImage(LablePopuActivity.this,tagList.get(position).getTag_path(),holder.img_tag);
                        // Removes by object, matching the instance that was added from tagList.
                        selectList.remove(tagList.get(position));
                        tx_choose_num.setText(""+selectList.size());

                    }
                    // The confirm background shows whether at least one tag is chosen; it falls
                    // back to border_moren when the count returns to zero.
                    if (selectList.size()>0){
                    tx_choose_suc.setBackgroundResource(R.drawable.border);
                    }else {
                        tx_choose_suc.setBackgroundResource(R.drawable.border_moren);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return tagList.size();
        }

        /**
         * Returns the shared list itself, so the caller sees later changes.
         */
        public List<TagBean> getSelectData() {
            return selectList;
        }
    }
}
