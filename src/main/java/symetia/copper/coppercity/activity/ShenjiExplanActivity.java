/*
 * Shows the city-upgrade rules screen. initData binds the views, hides the main container and
 * sends an empty-parameter request through LazyRequest with a MethodCallBack. The callback's
 * parseNetworkResponse keeps the raw reply JSON in guizeBean. onResponse then reads guizeBean, so
 * that field must be set before it runs. A successful unencrypted reply fills the header and up to
 * five title/content pairs, then reveals the container.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class ShenjiExplanActivity extends BaseActivity {
    /**
     * Five fixed title/content pairs are filled by list position in onResponse, together with the
     * head title and the back button.
     */
    private TextView tx_out_back,tx_head_title,tx_title_01,tx_content_01,tx_title_02,tx_content_02,tx_title_03,tx_content_03,
    tx_title_04,tx_content_04,tx_title_05,tx_content_05;
    private LinearLayout ll_main;
    private List<String> name = new ArrayList<>();
    private List<String> content = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.shenji_explan);
        BaseTitleother.setTitle(this,true,"升级城池规则","");
    }

    @Override
    void initData() {
        tx_head_title = (TextView) findViewById(R.id.tx_head_title);
        tx_title_01 = (TextView) findViewById(R.id.tx_title_01);
        tx_title_02 = (TextView) findViewById(R.id.tx_title_02);
        tx_title_03 = (TextView) findViewById(R.id.tx_title_03);
        tx_title_04 = (TextView) findViewById(R.id.tx_title_04);
        tx_title_05 = (TextView) findViewById(R.id.tx_title_05);
        tx_content_01 = (TextView) findViewById(R.id.tx_content_01);
        tx_content_02 = (TextView) findViewById(R.id.tx_content_02);
        tx_content_03 = (TextView) findViewById(R.id.tx_content_03);
        tx_content_04 = (TextView) findViewById(R.id.tx_content_04);
        tx_content_05 = (TextView) findViewById(R.id.tx_content_05);

        tx_out_back = (TextView) findViewById(R.id.tx_out_back);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // Hidden so the empty layout never shows; only the success path in onResponse makes it
        // visible again.
        ll_main.setVisibility(View.GONE);

        // Sent after every view is bound, because the callback writes straight into these fields.
        getExplan();
        tx_out_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getExplan(){
        // The request carries no fields; the upgrade_rule endpoint needs no parameters here.
        org.json.JSONObject paramsContent = new org.json.JSONObject();

        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/chengchi/upgrade_rule",false,
                new MethodCallBack<RequestInfo>(this, RequestInfo.class),ShenjiExplanActivity.this);
    }

    /**
     * Raw reply JSON shared by the callback: parseNetworkResponse writes it and onResponse reads
     * it. It stays null until the first non-empty body is parsed.
     */
    JSONObject guizeBean;
    /**
     * Pairs a loading dialog (via DialogCallback) with custom parsing. The body is kept as a
     * fastjson object rather than relying only on the typed result.
     */
    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz,"正在获取....");
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {

            // Only replies with is_encrypt false are handled; an encrypted reply leaves the screen
            // hidden and unchanged.
            boolean is_encr = guizeBean.getBoolean("is_encrypt");
            try {
                if (!is_encr){
                    JSONObject jsonObject = JSON.parseObject(guizeBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(ShenjiExplanActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else {
                        // data arrives as a nested JSON string and is parsed a second time; its
                        // header goes to the head title.
                        JSONObject jsonArray = JSON.parseObject(jsonObject.getString("data"));
                        tx_head_title.setText(jsonArray.getString("header"));
                        JSONArray jsonArray1 = JSON.parseArray(jsonArray.getString("list"));
                        // The index picks the view pair. For example, a list of three fills pairs
                        // 01 to 03 and leaves 04 and 05 with their layout text. Entries past index
                        // 4 are ignored.
                        for (int i = 0; i < jsonArray1.size(); i++) {
                            JSONObject jsonObject1 = (JSONObject)jsonArray1.get(i);
                            if (i == 0){
                                tx_title_01.setText(jsonObject1.getString("title"));
                                tx_content_01.setText(jsonObject1.getString("content"));
                            }else if (i == 1){
                                tx_title_02.setText(jsonObject1.getString("title"));
                                tx_content_02.setText(jsonObject1.getString("content"));
                            }else if (i == 2){
                                tx_title_03.setText(jsonObject1.getString("title"));
                                tx_content_03.setText(jsonObject1.getString("content"));
                            }else if (i == 3){
                                tx_title_04.setText(jsonObject1.getString("title"));
                                tx_content_04.setText(jsonObject1.getString("content"));
                            }else if (i == 4){
                                tx_title_05.setText(jsonObject1.getString("title"));
                                tx_content_05.setText(jsonObject1.getString("content"));
                            }

                         }
                        // Reached only on success; if a parse step above throws, control jumps to
                        // the catch and the container stays hidden.
                        ll_main.setVisibility(View.VISIBLE);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The body is read into a string here; guizeBean is built from this string.
                String jsonStr = response.body().string();
                // An empty body returns null without calling the superclass and leaves guizeBean
                // with whatever it held before.
                if (TextUtils.isEmpty(jsonStr)) {
                    return null;
                }
                // A parse error is swallowed by the empty catch, so guizeBean keeps its previous
                // value.
                guizeBean = JSON.parseObject(jsonStr);
            } catch (Exception e) {

            }
            // The typed result still comes from DialogCallback's own parsing.
            return super.parseNetworkResponse(response);
        }
    }

}
