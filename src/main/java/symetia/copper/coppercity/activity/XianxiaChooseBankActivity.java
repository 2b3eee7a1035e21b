/*
 * Lets the user pick one of the offline-transfer bank accounts and returns its name and card
 * number to the calling screen. initData creates empty lists in setdata and requests the account
 * list. MethodCallBack then fills the parallel lists, sets mFlag to "0" for every row, and
 * attaches a MyAdapter. Tapping a row records current_position and rewrites mFlag so that only
 * that row holds "1", which the adapter draws as the chosen check mark. tx_ensure then finishes
 * with result code 100, carrying bank_name and bank_num, or does nothing when no row has been
 * tapped.
 */
package symetia.copper.coppercity.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class XianxiaChooseBankActivity extends BaseActivity{

    ClipboardManager cm;
    /**
     * Name, Num, People and Eare each hold one column per account, at the same index. mFlag holds
     * "1" for the selected row and "0" for the rest, and it is the same list object that MyAdapter
     * reads.
     */
    private List<String> Name, Num, People, Eare,mFlag;
    private ListView my_list;
    MyAdapter adapter;
    /**
     * Index of the tapped row. -1 means nothing has been chosen yet, which tx_ensure checks.
     */
    private int current_position=-1;
    /**
     * Number of accounts in the last reply, used to rebuild mFlag at the same length.
     */
    private int Changdu=0;
    private TextView tx_ensure;

    @Override
    protected void initView() {
        setContentView(R.layout.xianxia_bank);
        BaseTitleother.setTitle(this,true," 提交转账记录","");

    }

    @Override
    void initData() {
        // 得到剪贴板管理器
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        my_list = (ListView) findViewById(R.id.my_list);
        tx_ensure = (TextView) findViewById(R.id.tx_ensure);
        setdata();
        getBankList();

        my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                current_position=position;
                // Example: with Changdu at 3, tapping position 1 leaves mFlag as 0, 1, 0. The list
                // is cleared and refilled in place rather than replaced, because the adapter holds
                // a reference to this same object.
                mFlag.clear();
                for (int i=0;i<Changdu;i++){
                    if (i==position){
                        mFlag.add("1");
                    }else {
                        mFlag.add("0");
                    }
                }
                // Redraws the visible rows so the check marks follow the new mFlag.
                adapter.notifyDataSetChanged();
            }
        });

        //响应点击事件 确定按钮
        tx_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 尚未选择银行
                if (current_position < 0) {
                    return;
                }
                // The intent only carries the extras back through setResult; it does not start the
                // named activity.
                Intent intent=new Intent(XianxiaChooseBankActivity.this,XianxiaTijiaoActivity.class);
                intent.putExtra("bank_name",Name.get(current_position));
                intent.putExtra("bank_num",Num.get(current_position));

                // Code 100 is the value the caller receives in its result callback; only the bank
                // name and card number are returned.
                setResult(100,intent);
                finish();
            }
        });

    }

    //集合初始化
    private void setdata() {
        // 1. 初始化数据
        Name = new ArrayList<String>();
        Num = new ArrayList<String>();
        People = new ArrayList<String>();
        Eare = new ArrayList<String>();
        // mFlag starts empty and receives one "0" per account when the list arrives.
        mFlag = new ArrayList<String>();

    }

    /**
     * Whole reply stored by parseNetworkResponse and read by onResponse.
     */
    JSONObject updateBean;//银行列表

    //获取可用银行列表
    private void getBankList() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/offline/bank", false, new MethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            // Only replies flagged is_encrypt false are handled. Their body field holds the
            // payload as a JSON string, which is parsed again below.
            if (updateBean.getBoolean("is_encrypt") == false) {
                try {

                    com.alibaba.fastjson.JSONObject js = JSON.parseObject(updateBean.getString("body"));

                    if (js.getBoolean("success") == false) {
                        // Error code "05" calls TuiChuUtils.sendTuchu; other failures show msg in
                        // a toast and leave the list empty.
                        if (js.getString("error_code").equals("05")) {
                            new TuiChuUtils(XianxiaChooseBankActivity.this).sendTuchu();

                        } else {
                            Toast.makeText(XianxiaChooseBankActivity.this, js.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    } else {
                        JSONArray jsonArray = JSON.parseArray(js.getString("data"));

                        // Changdu must equal the list length so that item clicks rebuild mFlag
                        // with one entry per row.
                        Changdu=jsonArray.size();
                        for (int i=0;i<jsonArray.size();i++){
                            com.alibaba.fastjson.JSONObject js1 = (com.alibaba.fastjson.JSONObject) jsonArray.get(i);

                            Name.add(js1.getString("bank_name"));
                            Num.add(js1.getString("card"));
                            People.add(js1.getString("householder"));
                            Eare.add(js1.getString("open_bank"));
                            // Every account starts unselected.
                            mFlag.add("0");

                        }



                         // The adapter receives the activity's own lists, so later changes to
                         // mFlag appear after notifyDataSetChanged.
                         adapter = new MyAdapter(Name,Num,People,Eare,mFlag);
                         my_list.setAdapter(adapter);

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
                if (TextUtils.isEmpty(jsonStr)) {
                    return null;
                }
                // Keeps the parsed body for onResponse. An empty body returns null earlier and
                // leaves the field as it was.
                updateBean = JSON.parseObject(jsonStr);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Adapter over the parallel lists. The row count comes from mName's size, and each index is
     * read from all five lists, so they must stay the same length.
     */
    class MyAdapter extends BaseAdapter {
        private List<String> mName, mNum, mPeople, mEare,mFlag;

        public MyAdapter(List<String> mName, List<String> mNum, List<String> mPeople, List<String> mEare,List<String> mFlag) {
            this.mName = mName;
            this.mNum = mNum;
            this.mPeople = mPeople;
            this.mEare = mEare;
            this.mFlag=mFlag;
        }

        @Override
        public int getCount() {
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
            ViewHolder holder ;
            //显示每一条数据的布局文件
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(XianxiaChooseBankActivity.this).inflate(R.layout.xianxia_bank_choose_item, null);

                holder.tx_bank_name = (TextView) convertView.findViewById(R.id.tx_bank_name);
                holder.tx_bank_num = (TextView) convertView.findViewById(R.id.tx_bank_num);
                holder.tx_bank_people = (TextView) convertView.findViewById(R.id.tx_bank_people);
                holder.tx_bank_eare = (TextView) convertView.findViewById(R.id.tx_bank_eare);
                holder.tx_copy = (TextView) convertView.findViewById(R.id.tx_copy);
                holder.tx_copy_01 = (TextView) convertView.findViewById(R.id.tx_copy_01);
                holder.tx_copy_02 = (TextView) convertView.findViewById(R.id.tx_copy_02);
                holder.rell_01 = (RelativeLayout) convertView.findViewById(R.id.rell_01);
                holder.img_choose_01 = (ImageView) convertView.findViewById(R.id.img_choose_01);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tx_bank_name.setText(mName.get(position));
            holder.tx_bank_num.setText(mNum.get(position));
            holder.tx_bank_people.setText(mPeople.get(position));
            holder.tx_bank_eare.setText(mEare.get(position));
            Log.i("defrfr",""+mFlag);
            // Any value other than "0" draws the chosen mark, so the "1" set by the click handler
            // selects the row.
            if (mFlag.get(position).equals("0")){
                ImageManager.getInstance().loadResImage(XianxiaChooseBankActivity.this, R.mipmap.gou_nomal, holder.img_choose_01);
            }else {
                ImageManager.getInstance().loadResImage(XianxiaChooseBankActivity.this, R.mipmap.gou_choose, holder.img_choose_01);

            }

            // Copy listeners are reattached on every bind and read the row's TextViews at click
            // time, so recycled rows copy their current account.
            holder.tx_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cm.setText(holder.tx_bank_num.getText().toString());
                    Toast.makeText(XianxiaChooseBankActivity.this,"已复制到剪贴板里",Toast.LENGTH_SHORT).show();
                }
            });
            holder.tx_copy_01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cm.setText(holder.tx_bank_people.getText().toString());
                    Toast.makeText(XianxiaChooseBankActivity.this,"已复制到剪贴板里",Toast.LENGTH_SHORT).show();
                }
            });
            holder.tx_copy_02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cm.setText(holder.tx_bank_eare.getText().toString());
                    Toast.makeText(XianxiaChooseBankActivity.this,"已复制到剪贴板里",Toast.LENGTH_SHORT).show();
                }
            });

            return convertView;
        }

        public class ViewHolder { //是一个类，描述的是一个ListView item显示的内容。当给gv或lv写适配器时，getview方法中可用。
            TextView tx_bank_name;
            TextView tx_bank_num;
            TextView tx_bank_people;
            TextView tx_bank_eare;
            TextView tx_copy,tx_copy_01,tx_copy_02;
            RelativeLayout rell_01;
            ImageView img_choose_01;

        }

    }
}
