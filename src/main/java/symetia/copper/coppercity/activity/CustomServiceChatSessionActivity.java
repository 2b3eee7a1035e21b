/*
 * Opens a chat screen with a customer-service agent whose username is fetched from a user-list
 * service before any history loads. getHistoricalMessages is the entry point. Without a peer it
 * marks the load as pending and starts one lookup. The lookup picks a random agent into
 * mPeerUsername, and the success callback re-enters getHistoricalMessages, which then defers to
 * the base class. getCurrentConversation and the base history load depend on mPeerUsername being
 * set first.
 */
package symetia.copper.coppercity.activity;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.message.ConversationManager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomServiceChatSessionActivity extends BaseChatSessionActivity {
       String mPeerUsername;
    /**
     * These flags are volatile because the lookup writes mPeerUsername in the network parse step
     * and reads the flags in later callbacks. mRequestInProgress stops a second lookup starting
     * while one is in flight.
     */
    volatile boolean mRequestInProgress;
    volatile boolean mGetHistoricalMessagesPending;
    private String mPeerNickname;


    @Override
    protected boolean acceptMessage(Message msg) {
        // Only single-target messages are accepted into this session.
        return ConversationType.single == msg.getTargetType();
    }

    @Override
    protected void initView() {
        super.initView();

        BaseTitleother.setTitle(this,true,"在线客服","");
        BaseTitleother.sub_img.setImageResource(R.mipmap.chat_head);
        BaseTitleother.sub_img.setVisibility(View.GONE);
        BaseTitleother.re_imge.setVisibility(View.GONE);

    }

    @Override
    public Conversation getCurrentConversation() {
        // Looks up the conversation by the peer username, which is empty until the lookup has
        // succeeded.
        Conversation conversation = ConversationManager.conversation(mPeerUsername);

        return conversation;
    }



    @Override
    protected void getHistoricalMessages() {
        // Without an agent, the request is remembered as pending rather than dropped. It is
        // replayed from onResponse once the lookup fills mPeerUsername.
        if (TextUtils.isEmpty(mPeerUsername)) {
            mGetHistoricalMessagesPending = true;
            if (!mRequestInProgress) {
                getCustomServiceInfo();
            }
            return;
        }
        // Reached only once a peer username exists.
        super.getHistoricalMessages();
    }

    private void getCustomServiceInfo() {
        mRequestInProgress = true;
OkHttpUtils.getInstance();
        // Tagging with this activity associates the request with it in OkHttpUtils.
        OkHttpUtils.post("http://dev.app-host.example:8081/imservice/user/list")
                .tag(this)
                .execute(new AbsCallback<Object>() {
                    @Override
                    public Object parseNetworkResponse(Response response) {
                        if (!response.isSuccessful()) {
                            // The toast is posted with runOnUiThread because this parse step is
                            // not assumed to run on the main thread.
                            runOnUiThread(() -> Toast.makeText(CustomServiceChatSessionActivity.this.getApplicationContext(), "查找客服失败", Toast.LENGTH_SHORT).show());
                            return null;
                        }
                        try {
                            String resString = response.body().string();
                            JSONObject rb = new JSONObject(resString);
                            // A missing or false success field ends the lookup with no agent
                            // chosen.
                            if (!rb.has("success") || !rb.getBoolean("success")) {
                                return null;
                            }

                            JSONArray users = rb.getJSONArray("userlist");
                            if (users == null || users.length() <= 0) {
                                return null;
                            }
                            List<String> usernames = new ArrayList<>();
                            final int count = users.length();
                            for (int i = 0; i < count; i++) {
                                usernames.add(users.get(i).toString());
                            }
                            // Picks one agent uniformly at random. For example, with three names
                            // nextInt(3) yields 0, 1 or 2.
                            mPeerUsername = usernames.get(new Random().nextInt(usernames.size()));
                            // Every path returns null. The result travels only through
                            // mPeerUsername, which onResponse then checks.
                            return null;
                        } catch (IOException| JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onResponse(boolean b,Object o, Request request, @Nullable Response response) {
                        // The flag is cleared first so a later getHistoricalMessages can start a
                        // new lookup.
                        mRequestInProgress = false;
                        if (TextUtils.isEmpty(mPeerUsername)) {
                            Toast.makeText(getApplicationContext(), "查找客服失败", Toast.LENGTH_SHORT).show();
                        } else if (mGetHistoricalMessagesPending) {
                            mGetHistoricalMessagesPending = false;
                            // Clearing pending before the call means the re-entry, which now has a
                            // username, goes straight to the base load.
                            getHistoricalMessages();
                        }
                    }

                    @Override
                    public void onError(boolean b,Call call, @Nullable Response response, @Nullable Exception e) {
                        mRequestInProgress = false;
                        // An unknown host is reported as a connection failure, and any other error
                        // as a failure to find an agent.
                        if (e != null && e instanceof UnknownHostException) {
                            Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(getApplicationContext(), "查找客服失败", Toast.LENGTH_SHORT).show();
                    }

                });
    }





}
