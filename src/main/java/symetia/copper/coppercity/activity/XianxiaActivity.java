/*
 * Shows the bank accounts a user can transfer money to offline, fetched from the server, and lets
 * the user copy an account's card number, holder or branch to the clipboard. initData creates
 * empty parallel lists in setdata, then calls getBankList, whose MethodCallBack fills them and
 * attaches a MyAdapter that shows only the first two accounts. Tapping ll_zhan switches the list
 * between that short set and the full set. The title's right-hand button calls getQQ, whose
 * callback collects numbers into QQ and has getRademo show one of them at random in a
 * ChatPopuDialog. Two controls open XianxiaTijiaoActivity, and img_know hides the overlay
 * rell_zhezhao.
 */
package symetia.copper.coppercity.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.ChatPopuDialog;
import symetia.copper.coppercity.view.MyListview;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

public class XianxiaActivity extends BaseActivity {
    private MyListview list;
    TextView tx_zhakai;
    private LinearLayout ll_zhan;
    /**
     * Tap counter for ll_zhan, whose parity picks the list: even means the next tap expands to the
     * full list, odd means it collapses back to the first two.
     */
    private int flag = 0;
    /**
     * Full bank list kept as four parallel lists, one entry per account: bank name, card number,
     * holder and opening branch. The same index must refer to the same account in all four.
     */
    private List<String> Name, Num, People, Eare;
    /**
     * Same four columns, but holding at most the first two accounts; these are shown while the
     * list is collapsed.
     */
    private List<String> Name1, Num1, People1, Eare1;
    private ImageView img_jian, img_add,img_know;
    /**
     * Overlay layer that img_know hides; this class never makes it visible again.
     */
    private RelativeLayout rell_zhezhao;
    private TextView tx_ensure;

    @Override
    protected void initView() {
        setContentView(R.layout.xianxia);
        BaseTitleother.setTitle(this, true, " 线下充值流程", " 客服");
        // The right-hand title text acts as a button that fetches the contact numbers and shows
        // one of them.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getQQ();
            }
        });

    }

    /**
     * Clipboard service, set at the start of initData before any list row can exist; every copy
     * button in MyAdapter writes through it.
     */
    ClipboardManager cm;

    @Override
    void initData() {
        // 得到剪贴板管理器
         cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        list = (MyListview) findViewById(R.id.list);
        ll_zhan = (LinearLayout) findViewById(R.id.ll_zhan);
        list.setSelection(0);
        tx_zhakai = (TextView) findViewById(R.id.tx_zhakai);
        img_jian = (ImageView) findViewById(R.id.img_jian);
        img_add = (ImageView) findViewById(R.id.img_add);
        img_know = (ImageView) findViewById(R.id.img_know);
        rell_zhezhao = (RelativeLayout) findViewById(R.id.rell_zhezhao);
        tx_ensure = (TextView) findViewById(R.id.tx_ensure);

        // setdata has to run before getBankList, because the callback adds to these lists and they
        // must exist when the response arrives.
        setdata();
        getBankList();
        ll_zhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("defrgtgh", "" + flag % 2);
                // Example: on the first tap, flag is 0, so every account is shown and the label
                // becomes 收起; on the second tap, flag is 1, so the list goes back to the first two
                // accounts.
                if (flag % 2 == 0) {
                    tx_zhakai.setText("收起");


                    img_jian.setImageResource(R.mipmap.shouqi);
                    // A new adapter is set on each toggle instead of changing the data, because
                    // the two views use different list objects.
                    list.setAdapter(new MyAdapter(Name, Num, People, Eare));
                } else {
                    tx_zhakai.setText("展开更多");


                    img_jian.setImageResource(R.mipmap.fangxia);
                    list.setAdapter(new MyAdapter(Name1, Num1, People1, Eare1));
                }
                // Counting after the branch keeps the parity in step with what the list now shows.
                flag++;
            }
        });

        //跳转提交记录页面
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(XianxiaActivity.this, XianxiaTijiaoActivity.class);
                // This button and tx_ensure both open the submit page with the same extra.
                intent.putExtra("flag_show", "1");
                startActivity(intent);
            }
        });

        //关闭遮罩图层
        img_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rell_zhezhao.setVisibility(View.GONE);
            }
        });

        //跳转提交记录页面
        tx_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(XianxiaActivity.this, XianxiaTijiaoActivity.class);
                intent.putExtra("flag_show", "1");
                startActivity(intent);
            }
        });
    }

    /**
     * Only creates the eight empty lists; MethodCallBack.onResponse fills them later.
     */
    private void setdata() {
        // 1. 初始化数据
        Name = new ArrayList<String>();
        Num = new ArrayList<String>();
        People = new ArrayList<String>();
        Eare = new ArrayList<String>();


        Name1 = new ArrayList<String>();
        Num1 = new ArrayList<String>();
        People1 = new ArrayList<String>();
        Eare1 = new ArrayList<String>();




    }

    /**
     * Raw reply JSON saved by parseNetworkResponse and read afterwards by onResponse; it stays
     * null until a non-empty body has been parsed.
     */
    JSONObject updateBean;//银行列表

    //获取可用银行列表
    private void getBankList() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/offline/bank", false, new MethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    /**
     * Handler for the bank list reply. parseNetworkResponse stores the whole reply in updateBean,
     * and onResponse then works from that field rather than from the typed result t.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            // Only replies whose is_encrypt flag is false are handled; with any other reply, or
            // none stored, the list stays empty.
            if (updateBean != null && updateBean.getBoolean("is_encrypt") == false) {
                try {

                    // The payload is a JSON string inside body, so it is parsed a second time.
                    com.alibaba.fastjson.JSONObject js = JSON.parseObject(updateBean.getString("body"));

                    if (js.getBoolean("success") == false) {
                        // Error code "05" hands off to TuiChuUtils.sendTuchu; every other failure
                        // only shows the server's msg in a toast.
                        if (js.getString("error_code").equals("05")) {
                            new TuiChuUtils(XianxiaActivity.this).sendTuchu();

                        } else {
                            Toast.makeText(XianxiaActivity.this, js.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    } else {
                        JSONArray jsonArray = JSON.parseArray(js.getString("data"));
                        for (int i=0;i<jsonArray.size();i++){
                            com.alibaba.fastjson.JSONObject js1 = (com.alibaba.fastjson.JSONObject) jsonArray.get(i);
                            // Example: with four accounts, indices 0 and 1 go into both sets,
                            // while 2 and 3 go only into the full set. The collapsed view then has
                            // two rows and the expanded view has four.
                            if (i < 2) {
                                Name1.add(js1.getString("bank_name"));
                                Num1.add(js1.getString("card"));
                                People1.add(js1.getString("householder"));
                                Eare1.add(js1.getString("open_bank"));
                            }
                            Name.add(js1.getString("bank_name"));
                            Num.add(js1.getString("card"));
                            People.add(js1.getString("householder"));
                            Eare.add(js1.getString("open_bank"));

                        }



                        // Starts with the short list, which matches flag 0, where the next tap
                        // expands it.
                        list.setAdapter(new MyAdapter(Name1, Num1, People1, Eare1));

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
                    // An empty body returns null without touching updateBean, so an earlier reply,
                    // if there is one, stays in place.
                    return null;
                }
                // Keeps the parsed reply for onResponse, which reads it instead of the typed
                // result.
                updateBean = JSON.parseObject(jsonStr);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Reply of the contact-number request, stored and read the same way as updateBean.
     */
    JSONObject qqBean;//QQ列表
    /**
     * Numbers received so far. Each successful reply appends to this list, and nothing in this
     * class clears it.
     */
    List<String> QQ=new ArrayList<>();
    //获得qq号
    private void getQQ() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/version/customer_info", false, new qqMethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    public class qqMethodCallBack<T> extends JsonCallback<T> {
        public qqMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            if (qqBean != null && qqBean.getBoolean("is_encrypt") == false) {
                try {

                    com.alibaba.fastjson.JSONObject js = JSON.parseObject(qqBean.getString("body"));

                    if (js.getBoolean("success") == false) {
                        if (js.getString("error_code").equals("05")) {
                            new TuiChuUtils(XianxiaActivity.this).sendTuchu();

                        } else {
                            Toast.makeText(XianxiaActivity.this, js.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    } else {
                        com.alibaba.fastjson.JSONObject js1 = JSON.parseObject(js.getString("data"));

                        // data is a JSON object string whose qq field is an array; each element is
                        // kept in its toString form.
                        JSONArray array = JSON.parseArray(js1.getString("qq"));

                        for (int i = 0; i < array.size(); i++) {
                            QQ.add(array.get(i).toString());
                        }
                        // The random pick covers every entry in QQ, including any added by earlier
                        // taps.
                        getRademo(QQ.size());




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
                qqBean = JSON.parseObject(jsonStr);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Picks a random index below size and shows that number in a ChatPopuDialog anchored to the
     * bottom center of ll_linear.
     */
    public void getRademo(int size){
        int max,min = 0;
        Random ran1 = new Random();
        max = size;
        // With min at 0, this reduces to nextInt(size). For example, size 3 gives 0, 1 or 2, and
        // taking that modulo 4 changes nothing. For size 0, nextInt throws
        // IllegalArgumentException, which the catch in qqMethodCallBack.onResponse absorbs, so no
        // dialog appears.
        int d = ran1.nextInt(max)%(max-min+1) + min;


        ChatPopuDialog dialog = new ChatPopuDialog(this, QQ.get(d), "");
                dialog.showAtLocation((View) findViewById(R.id.ll_linear),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * List adapter over four parallel lists. getCount uses only mName, so the other three lists
     * must be at least as long.
     */
    class MyAdapter extends BaseAdapter {
        private List<String> mName, mNum, mPeople, mEare;

        public MyAdapter(List<String> mName, List<String> mNum, List<String> mPeople, List<String> mEare) {
            this.mName = mName;
            this.mNum = mNum;
            this.mPeople = mPeople;
            this.mEare = mEare;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            //显示每一条数据的布局文件
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(XianxiaActivity.this).inflate(R.layout.xianxia_bank_item, null);

                holder.tx_bank_name = (TextView) convertView.findViewById(R.id.tx_bank_name);
                holder.tx_bank_num = (TextView) convertView.findViewById(R.id.tx_bank_num);
                holder.tx_bank_people = (TextView) convertView.findViewById(R.id.tx_bank_people);
                holder.tx_bank_eare = (TextView) convertView.findViewById(R.id.tx_bank_eare);
                holder.tx_copy = (TextView) convertView.findViewById(R.id.tx_copy);
                holder.tx_copy_01 = (TextView) convertView.findViewById(R.id.tx_copy_01);
                holder.tx_copy_02 = (TextView) convertView.findViewById(R.id.tx_copy_02);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Texts are set on every bind because a recycled row may still show another account.
            holder.tx_bank_name.setText(mName.get(position));
            holder.tx_bank_num.setText(mNum.get(position));
            holder.tx_bank_people.setText(mPeople.get(position));
            holder.tx_bank_eare.setText(mEare.get(position));

            // Listeners are reattached on each bind and copy whatever the row's TextView shows at
            // click time, so a recycled row copies its current account.
            holder.tx_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cm.setText(holder.tx_bank_num.getText().toString());
                    Toast.makeText(XianxiaActivity.this,"已复制到剪贴板里",Toast.LENGTH_SHORT).show();
                }
            });
            holder.tx_copy_01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cm.setText(holder.tx_bank_people.getText().toString());
                    Toast.makeText(XianxiaActivity.this,"已复制到剪贴板里",Toast.LENGTH_SHORT).show();
                }
            });
            holder.tx_copy_02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cm.setText(holder.tx_bank_eare.getText().toString());
                    Toast.makeText(XianxiaActivity.this,"已复制到剪贴板里",Toast.LENGTH_SHORT).show();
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

        }

    }
}
