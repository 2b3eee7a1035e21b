/*
 * Lists the user's bound bank cards and lets a card be picked, opened in DelCardActivity, or a new
 * one added. initView requests the first page through LazyRequest. getMethodCallBack keeps the raw
 * reply in cardBean, then onResponse unwraps its body string and fills three parallel lists that
 * share indexes with the list rows. The "choose_care" preference switches item taps between
 * returning the card by broadcast and opening DelCardActivity. Adding a card depends on the
 * "idcard_verify" preference.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.BankCardAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class AddCarActivity extends BaseActivity {
    private ListView list_card;
    private ImageView img_no_have;
    /**
     * Raw reply envelope of the card list request; parseNetworkResponse writes it and onResponse
     * reads it.
     */
    private JSONObject cardBean;
    /**
     * card_number, bank_name and id are rebuilt together on each successful response and share one
     * index per row; a tap reads all three at the row's position.
     */
    private List<String> card_number;
    private List<String> bank_name;
    private List<Integer> id;
    BankCardAdapter bankCardAdapter;
    /**
     * Paging values sent as offset and limit. Neither changes, so every load, reloads included,
     * fetches the first 10 cards.
     */
    private int startPosition = 0;
    private int perlimit = 10;

    @Override
    protected void initView() {
        setContentView(R.layout.add_card);
        BaseTitleother.setTitle(AddCarActivity.this, true, "银行卡绑定", "");
        // The title bar swaps other_title for re_imge, and its sub_img, given the add_card_01
        // icon, becomes the add button wired in initData.
        BaseTitleother.other_title.setVisibility(View.GONE);
        BaseTitleother.re_imge.setVisibility(View.VISIBLE);
        BaseTitleother.sub_img.setImageResource(R.mipmap.add_card_01);
        list_card = (ListView) findViewById(R.id.list_card);
        img_no_have = (ImageView) findViewById(R.id.img_no_have);

        // The request goes out before the item listener is set; the list stays empty until the
        // response arrives.
        getCardList(startPosition,perlimit);
        //设置监听事件
        list_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // When choose_care is "1", the screen acts as a picker. The chosen card's name and
                // number go out in an "action.updatecard" broadcast, the flag is cleared so the
                // next opening lists normally, and the screen closes. Otherwise the card's number
                // and id are passed to DelCardActivity.
                if(SharedPreferences.getInstance().getString("choose_care","").equals("1")){
                    Intent intent = new Intent();
                    intent.putExtra("bank_name",bank_name.get(position));
                    intent.putExtra("bank_num",card_number.get(position));
                    intent.setAction("action.updatecard");
                    SharedPreferences.getInstance().remove("choose_care");
                    sendBroadcast(intent);
                    finish();
                }else{
                    Intent intent = new Intent(AddCarActivity.this, DelCardActivity.class);
                    intent.putExtra("card_number",card_number.get(position));
                    intent.putExtra("id",id.get(position));
                    // Request code 10. onActivityResult reloads on result code 100 and does not
                    // check this code.
                    startActivityForResult(intent, 10);
                }
            }
        });
    }

    @Override
    void initData() {
        BaseTitleother.sub_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact "1" counts as verified. A missing key reads as "" and leads to
                // CardPopuActivity instead of BankCarActivity.
                if(!SharedPreferences.getInstance().getString("idcard_verify","").equals("1")) {
                    //去弹框提示认证
                    Intent intent = new Intent(AddCarActivity.this, CardPopuActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(AddCarActivity.this, BankCarActivity.class);
                    startActivity(intent);
                    // This screen closes on the way to BankCarActivity, so it is not left behind
                    // it on the back stack.
                    finish();
                }
            }
        });
        // The empty-list image repeats the title button's check, so adding a card works the same
        // from either place.
        img_no_have.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!SharedPreferences.getInstance().getString("idcard_verify","").equals("1")) {
                    //去弹框提示认证
                    Intent intent = new Intent(AddCarActivity.this, CardPopuActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(AddCarActivity.this, BankCarActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing choose_care when leaving keeps picker mode from carrying over to a
                // later opening of this screen.
                SharedPreferences.getInstance().remove("choose_care");
                finish();
            }
        });
    }

    //我的银行卡
    private void getCardList(int offset,int limit) {
        // Both values are ints, so put can throw only for a null key; the catch is there because
        // org.json declares JSONException.
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("offset",offset);
            params.put("limit",limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(params,"https://www.app-server.example/api/setting/bank_list",false,new getMethodCallBack(RequestInfo.class),this);
    }
    //银行卡列表接口
    public class getMethodCallBack<T> extends JsonCallback<T> {

        public getMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            //判断是否加密
            if(cardBean.getBoolean("is_encrypt")){

            }else{
                try {
                    com.alibaba.fastjson.JSONObject data =com.alibaba.fastjson.JSON.parseObject(cardBean.getString("body"));
                    boolean success = data.getBoolean("success");
                    // For example, a data array of two cards fills lists of size 2 and shows the
                    // ListView. An empty array hides the list and shows img_no_have instead.
                    if(success){
                        // data is itself a JSON array string and is parsed again. Each element is
                        // cast to an object and read for card_number, bank_name and id.
                        com.alibaba.fastjson.JSONArray arryData =com.alibaba.fastjson.JSON.parseArray(data.getString("data"));
                        card_number = new ArrayList<>();
                        bank_name = new ArrayList<>();
                        id = new ArrayList<>();
                        if(arryData.size()>0){
                            for(int i=0;i<arryData.size();i++){
                                com.alibaba.fastjson.JSONObject data2 =(com.alibaba.fastjson.JSONObject) arryData.get(i);
                                card_number.add(data2.getString("card_number"));
                                bank_name.add(data2.getString("bank_name"));
                                id.add(data2.getInteger("id"));
                            }
                            list_card.setVisibility(View.VISIBLE);
                            img_no_have.setVisibility(View.GONE);
                            // A new adapter is built on each load, so the rows always reflect the
                            // lists just created.
                            bankCardAdapter = new BankCardAdapter(AddCarActivity.this,bank_name,card_number);
                            list_card.setAdapter(bankCardAdapter);
                            bankCardAdapter.notifyDataSetChanged();
                        }else{
                            list_card.setVisibility(View.GONE);
                            img_no_have.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // On failure, the "05" code goes to TuiChuUtils and any other code shows
                        // the server's msg. Exceptions from missing fields are printed, and the
                        // list keeps its previous contents.
                        if(data.getString("error_code").equals("05")){
                            TuiChuUtils tui = new TuiChuUtils(AddCarActivity.this);
                            tui.sendTuchu();
                        }else{
                            Toast.makeText(AddCarActivity.this,data.getString("msg"),Toast.LENGTH_SHORT).show();
                        }

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // Runs the base handling first, then shows a load-failed toast; the list is left as it
            // was.
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AddCarActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
        }

        /**
         * Fills cardBean from the raw body. An empty body returns null, and a parse error is
         * swallowed, in which case onResponse sees the cardBean from the previous load.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String bodyString = response.body().string();
                if (TextUtils.isEmpty(bodyString))
                    return null;
                cardBean = com.alibaba.fastjson.JSON.parseObject(bodyString);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 reloads from the first page. Any other result, such as a plain back
        // from DelCardActivity, leaves the list as shown.
        if (resultCode == 100) {
            getCardList(startPosition,perlimit);
        }
    }
    @Override
    public void onBackPressed() {
        // The system back key clears the flag the same way as the title back control.
        SharedPreferences.getInstance().remove("choose_care");
        finish();
    }
}
