/*
 * Searches members of one city by nickname as the user types, lists the matches, and opens a
 * one-to-one chat when a match is tapped. Each text change or pull-to-refresh creates a fresh
 * transaction id stored in mThreadTransactionId. A 300 ms debounce timer then calls
 * searchMemberList, which sends a request only when the per-activity lock from SemaphoreUtil can
 * be taken. SearchMemberCallback releases that lock, drops replies whose id is no longer current,
 * and re-runs the search for the newest id so typing during a request is not lost.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.SearchMemberListAdapter;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.model.SearchMemberResponse;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SemaphoreUtil;
import symetia.copper.coppercity.utils.SharedPreferences;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMemberListActivity extends BaseActivity {
    private long mGroupId;
    private long mCityId;

    private Gson mGson = new GsonBuilder().create();

    SearchMemberListAdapter mAdapter;

    private PullToRefreshListView mMemberListView;

    private EditText mSearchTextView;

    /**
     * Id of the newest search the user asked for, or null once the text is cleared; replies
     * carrying any other id are ignored by the callback.
     */
    String mThreadTransactionId;

    /**
     * Pending debounce timer; it is disposed before each new one is set and in onDestroy, so a
     * tick cannot start a search after the screen is gone.
     */
    Disposable mCurrentSubscription;

    @Override
    public void onDestroy() {
        // Lock state kept under this activity's tag is dropped before teardown, then the pending
        // timer is disposed.
        SemaphoreUtil.clearLockForTag(this);
        if (mCurrentSubscription != null) {
            mCurrentSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        this.mGroupId = getIntent().getLongExtra("group_id", 0);
        // The city id is read as an int extra and widened to long; a missing extra gives 0, which
        // is later sent as "0" in the search parameters.
        this.mCityId = getIntent().getIntExtra("chengchi_id", 0);

        setContentView(R.layout.search_member_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mSearchTextView = (EditText) findViewById(R.id.search);
        mMemberListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        mMemberListView.setAdapter(mAdapter = new SearchMemberListAdapter(this));
        mMemberListView.setOnRefreshListener(refreshView -> {
            // A pull creates a new transaction id, so any reply still pending for an earlier
            // search becomes stale and is discarded.
            searchMemberList(mThreadTransactionId = UUID.randomUUID().toString());
        });
        mMemberListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mMemberListView.setOnItemClickListener((parent, view, position, id) -> {
            SearchMemberResponse.BodyBean.DataBean userInfo =
                    mAdapter.getItem(position - mMemberListView.getRefreshableView().getHeaderViewsCount());
            String peerUsername;
            // The chat peer is the username when it is non-empty, otherwise the nickname.
            if (!TextUtils.isEmpty(userInfo.getUsernames())) {
                peerUsername = userInfo.getUsernames();
            } else {
                peerUsername = userInfo.getNickname();
            }

            // The peer is compared with the signed-in user's stored name (default empty) to refuse
            // a chat with oneself.
            if (SharedPreferences.getInstance().getString("jg_username", "").equals(peerUsername)) {
                Toast.makeText(getApplicationContext(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(this, P2PChatSessionActivity.class);

            intent.putExtra("peer_username", peerUsername);
            intent.putExtra("peer_nickname", userInfo.getNickname());

            startActivity(intent);
        });

        mSearchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field nulls the current id so a late reply is dropped, and empties
                // the list.
                if (s.length() <= 0) {
                    mThreadTransactionId = null;
                    mAdapter.clearMemberList();
                } else {
                    // Each keystroke gets its own id, captured in localTransactionId; disposing
                    // the previous timer means only the last keystroke within 300 ms triggers a
                    // search.
                    String localTransactionId = mThreadTransactionId = UUID.randomUUID().toString();
                    if (mCurrentSubscription != null) {
                        mCurrentSubscription.dispose();
                    }

                    // wait briefly after typing, then search on the UI thread
                    mCurrentSubscription = Observable.timer(300, TimeUnit.MILLISECONDS)
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(tick -> {
                                                        // Old matches are cleared before the request so they
                                                        // do not show while the new search runs.
                                                        mAdapter.clearMemberList();
                                                        searchMemberList(localTransactionId);
                                                    });
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(view -> { finish(); });
    }

    @Override
    void initData() {}

    final void searchMemberList(String transactionId) {
        // Only one request per activity runs at a time; when tryLockForTag fails, nothing is sent,
        // and the running request's callback later re-issues the newest search.
        if (SemaphoreUtil.tryLockForTag(this)) {
            mMemberListView.setRefreshing(true);
            JSONObject paramsContent = new JSONObject();
            try {
                paramsContent.put("chengchi_id", String.valueOf(mCityId));
                // The query is read from the field at send time, not when the timer was set, so it
                // matches the current text.
                paramsContent.put("nickname", String.valueOf(mSearchTextView.getText()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LazyRequest.requestukAes(paramsContent, "https://www.appserver.example/api/chengchi/search_user",
                    false, new SearchMemberCallback(transactionId), this);
        }
    }

    private class SearchMemberCallback extends DialogCallback<SearchMemberResponse> {
        private String mTransactionId;
        public SearchMemberCallback(String transactionId) {
            super(SearchMemberListActivity.this, SearchMemberResponse.class, "正在加载中...");
            mTransactionId = transactionId;
        }

        @Override
        public void onResponse(boolean fromCache, SearchMemberResponse result, Request request, @Nullable Response response) {
            // The lock is released before any early return so that the next search can proceed.
            SemaphoreUtil.releaseIfNecessaryForTag(SearchMemberListActivity.this);
            mMemberListView.onRefreshComplete();

            // ignore responses to searches that have been superseded
            if (!mTransactionId.equals(mThreadTransactionId)) {
                // A newer search may have been skipped while this one held the lock.
                if (mThreadTransactionId != null) {
                    // Because the lock was just released, this call can send the request for the
                    // current query.
                    searchMemberList(mThreadTransactionId);
                }
                return;
            }

            // A null result means parseNetworkResponse could not read or parse the body; the toast
            // then shows the HTTP status message.
            if (result == null) {
                Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
            } else if (result.isIs_encrypt()) {
                // Encrypted replies are not decoded here; they are logged and reported as a load
                // failure.
                Log.w(TAG, "reponsed with encrypted response, just discard it;response body is:".concat(response.toString()));
                Toast.makeText(getApplicationContext(), result.getErrorMessage("加载失败"), Toast.LENGTH_SHORT).show();
            } else if (!result.isSuccess()) {
                Log.e(TAG, "request failed, response body is:".concat(request.toString()));
                Toast.makeText(getApplicationContext(), result.getErrorMessage("加载失败"), Toast.LENGTH_SHORT).show();
            } else {
                // A missing body or data list leaves the adapter unchanged rather than clearing
                // it.
                List<SearchMemberResponse.BodyBean.DataBean> data = null;
                if (result.getBody() != null) {
                    data = result.getBody().getData();
                }

                if (data != null && mTransactionId.equals(mThreadTransactionId)) {
                    SearchMemberListActivity.this.mAdapter.setMemberList(data);
                }
            }
        }

        @Override
        public SearchMemberResponse parseNetworkResponse(Response response) {
            SearchMemberResponse result = null;
            try{
                String json = response.body().string();
                // The raw body is parsed with the shared Gson into the type from getResultType;
                // read errors and malformed JSON are printed and yield null.
                result = mGson.fromJson(json, getResultType());
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
