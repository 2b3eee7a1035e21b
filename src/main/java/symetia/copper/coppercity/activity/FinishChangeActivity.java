/*
 * Lets a signed-in user set a new login password, taking the old password from the "old_pw" intent
 * extra. initData wires two password fields with show/hide toggles and an input filter, and it
 * enables the confirm button only while both fields hold text. A click checks the input, then
 * sendResgin posts the old, new and repeated password. ResignMethodCallBack reads the reply that
 * its parseNetworkResponse stored in newBean and, on success, calls outLogin. MethodCallBack
 * handles the logout reply through outBean the same way, then wipes the cached user preferences
 * and returns to LoginActivity with the activity stack cleared.
 */
package symetia.copper.coppercity.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.ActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/*
* 重新设置登录密码
* */

public class FinishChangeActivity extends BaseActivity {

    private EditText ed_new_pw;
    private EditText ed_new_ensure_pw;
    private TextView bnt_finish_ensure;
    private ImageView yanjin;
    private ImageView yanjin_en;
    /**
     * Tap counters for the two eye icons: an odd count shows the matching field as plain text and
     * an even count masks it, so each tap flips the state.
     */
    private int flag = 0;
    private int flag1 = 0;
    /**
     * Whole reply envelope of the password-update request, set by
     * ResignMethodCallBack.parseNetworkResponse and read by its onResponse, which relies on it
     * being set for the same reply.
     */
    JSONObject newBean;
    /**
     * Built fresh by initDialog on every sendResgin call and shared by both callbacks, which
     * dismiss it on their error and failure paths.
     */
    private ProgressDialog dialog;
    @Override
    protected void initView() {
        setContentView(R.layout.layout_finish_change);
        BaseTitleother.setTitle(this,true,"修改登录密码","");
    }

    private void initDialog(){
        dialog = new ProgressDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key may cancel the dialog, but a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在修改...");

    }
    /**
     * Removes each space that is directly followed by a character other than an ASCII letter or
     * digit, together with that character, then trims the ends; for example "ab !c " loses " !" to
     * give "abc ", and trim returns "abc", while "a b" stays unchanged because a letter follows
     * its space.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 去掉空格后紧跟的非字母数字字符
        String regEx = " [^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();

    }
    @Override
    void initData() {
        ed_new_pw = (EditText) findViewById(R.id.ed_new_pw);
        ed_new_ensure_pw = (EditText) findViewById(R.id.ed_new_ensure_pw);
        bnt_finish_ensure = (TextView) findViewById(R.id.bnt_finish_ensure);
        // The button starts greyed out and disabled; the text watchers below change it once both
        // fields have content.
        bnt_finish_ensure.setBackgroundResource(R.drawable.border_moren);
        bnt_finish_ensure.setEnabled(false);
        yanjin = (ImageView) findViewById(R.id.yanjin);
        yanjin_en = (ImageView) findViewById(R.id.yanjin_en);
        yanjin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag++;
                // Odd tap count: HideReturnsTransformationMethod shows the characters; the else
                // branch restores the dot mask.
                if (flag % 2 == 1) {
                    ed_new_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Places the cursor after the last character once the display mode has
                    // changed.
                    ed_new_pw.setSelection(ed_new_pw.length());
                    yanjin.setImageResource(R.mipmap.ear_01);
                } else {
                    ed_new_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ed_new_pw.setSelection(ed_new_pw.length());
                    yanjin.setImageResource(R.mipmap.ear);
                }
            }
        });
        yanjin_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as above, but for the confirmation field with its own counter.
                flag1++;
                if (flag1 % 2 == 1) {
                    ed_new_ensure_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ed_new_ensure_pw.setSelection(ed_new_ensure_pw.length());
                    yanjin_en.setImageResource(R.mipmap.ear_01);
                } else {
                    ed_new_ensure_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ed_new_ensure_pw.setSelection(ed_new_ensure_pw.length());
                    yanjin_en.setImageResource(R.mipmap.ear);
                }
            }
        });
        bnt_finish_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order, and only the first failing one is reported: empty
                // new password, empty confirmation, a mismatch, then the length.
                if (ed_new_pw.getText().toString().isEmpty()) {
                    Toast.makeText(FinishChangeActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else {
                    if (ed_new_ensure_pw.getText().toString().isEmpty()) {
                        Toast.makeText(FinishChangeActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!ed_new_pw.getText().toString().equals(ed_new_ensure_pw.getText().toString())) {
                            Toast.makeText(FinishChangeActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                        } else {
                            // Length is counted in characters and both ends are inclusive, so 5
                            // characters are rejected while 6 and 16 are accepted.
                            if (ed_new_pw.getText().length()>=6&&ed_new_pw.getText().length()<=16){
                                sendResgin(getIntent().getStringExtra("old_pw"), ed_new_pw.getText().toString(),ed_new_ensure_pw.getText().toString());
                            }else {
                                Toast.makeText(FinishChangeActivity.this, "请输入6至16位的密码", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }

            }
        });
        ed_new_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering runs on every edit; calling setText here fires this watcher again, but
                // on that second pass the text already equals its filtered form, so the recursion
                // stops.
                String str = ed_new_pw.getText().toString();
                String all = stringFilter(str.toString());
                if (!str.equals(all)) {
                    ed_new_pw.setText(all);
                    // setText moves the cursor, so it is placed back at the end of the filtered
                    // text.
                    ed_new_pw.setSelection(all.length());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both watchers apply the same rule, so an edit in either field re-evaluates the
                // button: it is enabled only while neither field is empty.
                boolean one = ed_new_pw.getText().toString().length() > 0;
                boolean two = ed_new_ensure_pw.getText().toString().length() > 0;
                if (one & two) {
                    bnt_finish_ensure.setBackgroundResource(R.drawable.border);
                    bnt_finish_ensure.setEnabled(true);
                } else {
                    bnt_finish_ensure.setBackgroundResource(R.drawable.border_moren);
                    bnt_finish_ensure.setEnabled(false);
                }

            }
        });
        ed_new_ensure_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same filter-and-restore step as for the new-password field.
                String str = ed_new_ensure_pw.getText().toString();
                String all = stringFilter(str.toString());
                if (!str.equals(all)) {
                    ed_new_ensure_pw.setText(all);
                    ed_new_ensure_pw.setSelection(all.length());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the rule in the first watcher so the button state doesn't depend on
                // which field changed last.
                boolean one = ed_new_pw.getText().toString().length() > 0;
                boolean two = ed_new_ensure_pw.getText().toString().length() > 0;
                if (one & two) {
                    bnt_finish_ensure.setBackgroundResource(R.drawable.border);
                    bnt_finish_ensure.setEnabled(true);
                } else {
                    bnt_finish_ensure.setBackgroundResource(R.drawable.border_moren);
                    bnt_finish_ensure.setEnabled(false);
                }

            }
        });
    }

    /**
     * 设置登陆密码
     */
    private void sendResgin(String oldpasswd,String pw,String enps) {
        // A new dialog replaces any earlier one, so the callbacks always dismiss the one shown for
        // the latest request.
        initDialog();
        dialog.show();
        // The body carries three keys; a JSONException is only printed, and the request is still
        // sent with whatever keys were added.
        org.json.JSONObject  paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("oldpassword", oldpasswd);
            paramsContent.put("password", pw);
            paramsContent.put("repassword", enps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply goes to ResignMethodCallBack, which leaves the dialog showing on success so
        // that it stays up through the logout request that follows.
        LazyRequest.requestukAes(paramsContent,
                "https://www.app-server.example/api/setting/update_password", true,
                new ResignMethodCallBack<RequestInfo>(RequestInfo.class), FinishChangeActivity.this);
    }

    //退出登录
    private void outLogin() {
        // Reached only after the password update succeeds; the logout request sends an empty body,
        // and MethodCallBack handles the reply.
        org.json.JSONObject  paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent,
                "https://www.app-server.example/api/logout", true,
                new MethodCallBack<RequestInfo>(RequestInfo.class), FinishChangeActivity.this);
    }

    /**
     * Logout reply envelope, written by MethodCallBack.parseNetworkResponse and read by its
     * onResponse.
     */
    private JSONObject outBean;
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            // The envelope's "body" is parsed only when is_encrypt is false; that body is itself a
            // JSON string holding success, msg and the other fields.
            boolean booleanValue = outBean.getBoolean("is_encrypt");
            if (!booleanValue){
                try {
                    com.alibaba.fastjson.JSONObject body= JSON.parseObject(outBean.getString("body"));
                    boolean success = body.getBoolean("success");
                    // On failure the server's msg is shown and the user stays on this screen.
                    if (!success){
                        dialog.dismiss();
                        Toast.makeText(FinishChangeActivity.this, body.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else {
                        // The logout succeeded: the dialog closes and every cached profile,
                        // balance and setting key listed below is removed so that no stale session
                        // data survives the new login.
                        dialog.dismiss();
                        Toast.makeText(FinishChangeActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                        //清除sharedpreference
                        SharedPreferences.getInstance().remove("user_token");
                        SharedPreferences.getInstance().remove("nickname");
                        SharedPreferences.getInstance().remove("realname");
                        SharedPreferences.getInstance().remove("avatar");
                        SharedPreferences.getInstance().remove("idcard");
                        SharedPreferences.getInstance().remove("pro");
                        SharedPreferences.getInstance().remove("city");
                        SharedPreferences.getInstance().remove("area");
                        SharedPreferences.getInstance().remove("is_chengchi");
                        SharedPreferences.getInstance().remove("vip"); //会员
                        SharedPreferences.getInstance().remove("avatar_verify");//审核
                        SharedPreferences.getInstance().remove("idcard_verify");//身份证审核
                        SharedPreferences.getInstance().remove("is_payment_pw");//支付密码
                        SharedPreferences.getInstance().remove("cash");
                        SharedPreferences.getInstance().remove("tongban");
                        SharedPreferences.getInstance().remove("tongpai");
                        SharedPreferences.getInstance().remove("type");
                        SharedPreferences.getInstance().remove("chengchi_name");
                        SharedPreferences.getInstance().remove("isOpenShoushi");//是否开启手势密码
                        SharedPreferences.getInstance().remove("isOpenStart");
                        SharedPreferences.getInstance().remove("is_read");
                        SharedPreferences.getInstance().remove("jg_username");//用户极光注册名
                        SharedPreferences.getInstance().remove("old_chat_name");//用户间聊天标识
                        SharedPreferences.getInstance().remove("yesterday_income");
                        SharedPreferences.getInstance().remove("userInvite_count");//邀请好友
                        SharedPreferences.getInstance().remove("tongban_draw");
                        SharedPreferences.getInstance().remove("cash_draw");
                        SharedPreferences.getInstance().remove("near_recharge");//近期充值
                        // login_flag "0" goes to LoginActivity; the tracked activities are cleared
                        // before the login screen starts, and this screen then finishes.
                        Intent intent = new Intent(FinishChangeActivity.this, LoginActivity.class);
                        intent.putExtra("login_flag", "0");
                        ActivityManage.clear();
                        startActivity(intent);
                        finish();
                        // Called after finish(), so the slide animation applies to this screen's
                        // exit transition.
                        FinishChangeActivity.this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                    }
                }catch(Exception e){
                    // Any parse or lookup error is printed and the dialog closed, so the spinner
                    // does not hang.
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // After the base class handles the error, the dialog is closed.
            dialog.dismiss();
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The raw body is read as a string and parsed into outBean; an empty body returns
                // null without calling the base parser, and a parse error is swallowed, leaving
                // outBean as it was.
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                outBean = JSON.parseObject(json);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Handles the password-update reply; on success it chains into outLogin instead of closing the
     * dialog, so the logout reply decides how the flow ends.
     */
    public class ResignMethodCallBack<T> extends JsonCallback<T> {
        public ResignMethodCallBack(Class<T> clazz) {
            super(clazz);
        }
        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            Log.i("asdad", "asdasd");
            // Same envelope check as in MethodCallBack, applied to newBean.
            boolean booleanValue = newBean.getBoolean("is_encrypt");
            if (!booleanValue){
                try {
                    com.alibaba.fastjson.JSONObject body= JSON.parseObject(newBean.getString("body"));
                    boolean success = body.getBoolean("success");
                    if (!success){
                        dialog.dismiss();
                        Toast.makeText(FinishChangeActivity.this, body.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else {
                        // The password was changed, so the session is ended through the logout
                        // request.
                        outLogin();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // The dialog closes on a network or parse error.
            dialog.dismiss();
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                // Stores the envelope for onResponse; an empty body returns null, and a parse
                // error is ignored.
                newBean = JSON.parseObject(json);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }
}
