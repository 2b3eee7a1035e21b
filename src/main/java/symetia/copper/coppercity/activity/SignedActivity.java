/*
 * Android screen that shows a monthly sign-in calendar, lets the user sign in for today and
 * reloads the sign records. initView wires the views and listeners, and initData registers a
 * broadcast receiver and then loads the calendar data. Tapping the sign button calls signNow,
 * whose SignCallback updates the counters and then reloads the calendar through
 * SignDataSilentCallback. That callback marks signed days and reward days on the CalendarView. The
 * flag field, set by the task callback, decides whether leaving the screen sends an
 * "action.tuijian" broadcast, and the receiver registered in initData is unregistered in
 * onDestroy.
 */
package symetia.copper.coppercity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.calader.CalendarView;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.model.SignDataResponse;
import symetia.copper.coppercity.model.SignResponse;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.GetServerUpdatinfo;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.UiUtil;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

public class SignedActivity extends BaseActivity{
    /**
     * Seven column header labels for the calendar's title grid; TitleGridAdapter reports this
     * array's length as its item count, so the grid shows exactly one cell per entry.
     */
    private static String[] calendarTitles = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    private CalendarView mCalendarView;
    private TextView mTotalSignCountView;
    private TextView mContinuitySignCountView;
    private TextView mSignBtn;
    private SwipeRefreshLayout mRefreshLayout;

    //获取日期数据类
    private SignDataResponse mSignDataResponse;
    //点击签到数据类
    private SignResponse mSignResponse;
    /**
     * Created in initData from the current time; used to format today's date when matching sign
     * records, and to mark today's day of the month right after a successful sign.
     */
    private Calendar mCurrentCalendar;
    private TextView tx_total_day, tx_task, tx_lianxu_day;
    private String curent_time;

    private TextView popupwindow_calendar_month;
    private TextView popupwindow_calendar_month1;
    /**
     * Stays 0 until the task callback gets a successful response and sets it to 1; while it is 1,
     * the back button and the title back arrow send the "action.tuijian" broadcast before
     * finishing.
     */
    private int flag;
    private List<String> list = new ArrayList<>();
    private ScrollView scroll;
    private Handler mHandler;
    private List<Date> time_sign = new ArrayList<>();
    private List<Date> time_dang = new ArrayList<>();
    /**
     * Field jsonObjectTask holds the raw JSON of the last task response; getTaskMethodCallBack
     * fills it while parsing and reads it again in onResponse.
     */
    JSONObject getqianBean, jsonObjectTask;
    private int total_day = 0, lanxu_day = 0;
    /**
     * One Gson instance shared by both parseNetworkResponse overrides below.
     */
    private Gson mGson = new GsonBuilder().create();


    @Override
    protected void initView() {
        // Created before any listener that posts dismissRefreshingTask, because both the refresh
        // listener and SignDataSilentCallback post through this handler.
        mHandler = new Handler();
        setContentView(R.layout.layout_signed);
        LittleActivityManage.add(this);
        mTotalSignCountView = (TextView) findViewById(R.id.total_sign_count);
        mContinuitySignCountView = (TextView) findViewById(R.id.continuity_sign_count);
        // Both counters start at zero and keep that value until a sign or calendar response
        // supplies the real counts.
        mTotalSignCountView.setText(getString(R.string.total_sign_count_formatted, 0));
        mContinuitySignCountView.setText(getString(R.string.continuity_sign_count_formatted, 0));
        //配置头部
        BaseTitleother.setTitle(this, true, "签到", "");
        BaseTitleother.other_title.setVisibility(View.GONE);
        BaseTitleother.re_imge.setVisibility(View.VISIBLE);
        BaseTitleother.sub_img.setImageResource(R.mipmap.answer_01);
        //问号事件
        BaseTitleother.re_imge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignedActivity.this, SignGoodActivity.class);
                startActivity(intent);
            }
        });
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The broadcast goes out only after a successful task response has set flag to 1,
                // and the screen finishes in either case.
                if (flag == 1) {
                    Intent intent = new Intent();
                    intent.setAction("action.tuijian");
                    sendBroadcast(intent);
                }
                finish();
            }
        });

        GridView titleGrid = (GridView) findViewById(R.id.title_grid);
        titleGrid.setAdapter(new TitleGridAdapter(this));

        mCalendarView = (CalendarView) findViewById(R.id.calendar_view);
        tx_total_day = (TextView) findViewById(R.id.today);

        // The listener removes itself on its first call, so the year and month header is written
        // once after the first layout pass and not on every later layout.
        mCalendarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                UiUtil.removeGlobalLayoutListener(mCalendarView, this);

                Calendar calendar = mCalendarView.getCurrentCalendar();
                // Calendar.MONTH is zero-based, so 1 is added; for example MONTH 0 is shown as
                // month 1.
                tx_total_day.setText(getResources().getString(R.string.year_month_formatted,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
            }
        });

        mSignBtn = (TextView) findViewById(R.id.btn_sign);

        mSignBtn.setOnClickListener(v -> {
            // The background drawable's level is the signed marker: 0 means not signed and 1 means
            // signed. Setting level 1 before the request goes out makes any further tap do
            // nothing, and SignCallback resets it to 0 and re-enables the button only on failure.
            if (mSignBtn.getBackground().getLevel() < 1) {
                mSignBtn.getBackground().setLevel(1);
                signNow();
                mSignBtn.setEnabled(false);
            }
        });

        findViewById(R.id.join_city_wrapper).setOnClickListener(v -> {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("currentIndex", 1);
            startActivity(i);
        });
        // The join wrapper is hidden only when the stored "is_chengchi" value equals "1"; a
        // missing key yields the default "", so the wrapper is shown.
        findViewById(R.id.join_city_wrapper).setVisibility(SharedPreferences.getInstance()
                .getString("is_chengchi", "").equals("1") ? View.GONE : View.VISIBLE);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);

        // A pull reloads the calendar with a dialog. The 3-second post is a fallback that stops
        // the spinner, and SignDataSilentCallback also posts the same task 10 ms after any
        // response, so the spinner stops on whichever comes first.
        mRefreshLayout.setOnRefreshListener(() -> {
            getSignData();
            mHandler.postDelayed(dismissRefreshingTask, 3000);
        });
        // The spinner's end offset is 24dp converted to pixels for the current screen density.
        mRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()));
    }

    /**
     * Same exit rule as the title back arrow: the broadcast is sent only when flag is 1, after the
     * default back handling has already run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (flag == 1) {
            Intent intent = new Intent();
            intent.setAction("action.tuijian");
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * The receiver is registered here and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    @Override
    void initData() {
        mCurrentCalendar = new GregorianCalendar();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.signtask");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        scroll = (ScrollView) findViewById(R.id.scroll);
        // Resets the scroll position to the top before the first data load.
        scroll.scrollTo(0, 0);

        getSignData();
    }

    /**
     * Starts a background thread that loops without end. Every three seconds it posts to the UI
     * thread a random day from 1 to 30, which is marked both as a signed day and as a day with a
     * background.
     */
    private void testData() {
        Random random = new Random();

        new Thread(() -> {
            for (;;) {
                try {
                    TimeUnit.SECONDS.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(() -> {
                    mCalendarView.setSignData(Arrays.asList(1 + random.nextInt(30)));
                    mCalendarView.setHasBackground(Arrays.asList(1 + random.nextInt(30)));
                });
            }
        }).start();
    }

    /**
     * Sends an empty parameter object to the sign_save endpoint. The response goes to
     * SignCallback, which shows a dialog while the request runs.
     */
    private void signNow() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://api.app.example/api/user/sign_save", false,
                new SignCallback(), this);
    }

    /**
     * Calendar load with a progress dialog; SignDataCallback hands both parsing and handling to a
     * SignDataSilentCallback.
     */
    private void getSignData() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://api.app.example/api/user/sign_calendar", false,
                new SignDataCallback(), this);
    }

    /**
     * Same endpoint and handling as getSignData but with no dialog; used to refresh the calendar
     * after a sign attempt.
     */
    private void getSignDataSilent() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://api.app.example/api/user/sign_calendar", false,
                new SignDataSilentCallback(), this);
    }

    /**
     * Requests the task endpoint with RequestInfo as the result type, although the callback works
     * from the raw JSON it stores while parsing rather than from the typed result.
     */
    private void getTask() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://api.app.example/api/user/sign_task", false,
                new getTaskMethodCallBack<>(RequestInfo.class), this);
    }

    /**
     * Sends curent_time under the "date" key to the sign_list endpoint. If put throws, the error
     * is printed and the request is still sent; the response is handled by SignCallback, the same
     * callback as a sign attempt.
     */
    private void getSingTime() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("date", curent_time);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://api.app.example/api/user/sign_list", false,
                new SignCallback(), this);
    }

    /**
     * Static adapter for the weekday header row. It holds the context only through a weak
     * reference, so the adapter itself does not keep the activity reachable.
     */
    private static final class TitleGridAdapter extends BaseAdapter {
        private Reference<Context> mContextRef;

        private TitleGridAdapter(Context context) {
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        public int getCount() {
            return calendarTitles.length;
        }

        @Override
        public String getItem(int position) {
            return calendarTitles[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the grid only needs positions to look up its labels.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated only when none are recycled. The cast below assumes that the root
            // of the inflated layout is a TextView.
            if (convertView == null) {
                convertView = View.inflate(mContextRef.get(), R.layout.calendar_grid_title, null);
            }

            TextView textView = (TextView) convertView;
            textView.setText(getItem(position));

            return convertView;
        }
    }

    /**
     * Handles both sign attempts and sign_list lookups. It has four outcomes: a null result, an
     * encrypted result, a server-reported failure and success.
     */
    private class SignCallback extends DialogCallback<SignResponse> {
        public SignCallback() {
            super(SignedActivity.this, SignResponse.class, "正在签到中...");
        }

        @Override
        public void onResponse(boolean isFromCache, SignResponse signResponse, Request request, @Nullable Response response) {
            // A null result means parseNetworkResponse hit an exception, so the button is put back
            // to its unsigned, clickable state.
            if (signResponse == null) {
                Toast.makeText(getApplicationContext(), "签到失败", Toast.LENGTH_SHORT).show();
                mSignBtn.getBackground().setLevel(0);
                mSignBtn.setEnabled(true);
            } else if (signResponse.isEncrypt()) {
                Log.w(TAG, "reponsed with encrypted response, just discard it;response body is:" + response.toString());
                Toast.makeText(getApplicationContext(), signResponse.getErrorMessage("签到失败"), Toast
                        .LENGTH_SHORT).show();
                mSignBtn.getBackground().setLevel(0);
                mSignBtn.setEnabled(true);
            } else if (!signResponse.isSuccess()) {
                Log.e(TAG, "request failed, response body is:" + request.toString());
                Toast.makeText(getApplicationContext(), signResponse.getErrorMessage("签到失败"), Toast
                        .LENGTH_SHORT).show();
                // A repeated-sign error means today is already signed, so it is handled like a
                // success. The button is marked as signed and the calendar is reloaded without a
                // dialog. The button stays disabled in that case; any other error resets it for a retry.
                if (signResponse.getErrorMessage("").equals("不能重复签到")) {
                    mSignBtn.getBackground().setLevel(1);
                    getSignDataSilent();
                    new GetServerUpdatinfo(SignedActivity.this, 24).getInfo();
                } else {
                    mSignBtn.getBackground().setLevel(0);
                    mSignBtn.setEnabled(true);
                }
            } else {
                // Success path: the button keeps level 1 and stays disabled. Today's day is marked
                // on the calendar at once and a silent reload then fetches the server's full
                // record; the value 24 is passed to GetServerUpdatinfo as given.
                mSignBtn.getBackground().setLevel(1);
                new GetServerUpdatinfo(SignedActivity.this,24).getInfo();

                mSignResponse = signResponse;
                mContinuitySignCountView.setText(getString(R.string.continuity_sign_count_formatted, signResponse.getPageSeriesSignCount()));
                mTotalSignCountView.setText(getString(R.string.total_sign_count_formatted, signResponse.getPageTotalSignCount()));

                mCalendarView.setSignData(Arrays.asList(mCurrentCalendar.get(Calendar.DAY_OF_MONTH)));
                getSignDataSilent();
                // A positive series sign count picks the reward screen and anything else picks the
                // plain success screen; both receive the whole response under
                // "sign_data_response".
                if (signResponse.getSeriesSignCount() > 0) {
                    Intent i = new Intent(SignedActivity.this, SignSuccessWithRewardActivity.class);
                    i.putExtra("sign_data_response", signResponse);
                    startActivity(i);
                } else {
                    Intent i = new Intent(SignedActivity.this, SignSuccessActivity.class);
                    i.putExtra("sign_data_response", signResponse);
                    startActivity(i);
                }
            }
        }

        @Override
        public SignResponse parseNetworkResponse(Response response) {
            SignResponse result = null;

            try {
                String responseString = response.body().string();
                // If "data" is an empty JSON array, it is replaced by an object with empty sign
                // and task objects so that Gson can bind it to an object field. For example,
                // {"data": []} becomes {"data":{"sign":{},"task":{}}}; the lookbehind keeps the
                // key itself and only the first match is replaced.
                responseString = responseString.replaceFirst("(?<=\"data\":)\\s*\\[\\]", "{\"sign\":{},\"task\":{}}");
                result = mGson.fromJson(responseString, getResultType());
            } catch (IllegalStateException | IOException | JsonParseException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Wrapper that adds a loading dialog but sends every response to a SignDataSilentCallback, so
     * the dialog and silent loads share one parser and one handler.
     */
    private class SignDataCallback extends DialogCallback<SignDataResponse> {
        private SignDataSilentCallback mDelegateCallback;

        public SignDataCallback() {
            super(SignedActivity.this, SignDataResponse.class, "正在加载中...");
            mDelegateCallback = new SignDataSilentCallback();
        }

        @Override
        public void onResponse(boolean isFromCache, SignDataResponse signResponse, Request request, @Nullable Response response) {
            mDelegateCallback.onResponse(isFromCache, signResponse, request, response);
        }

        @Override
        public SignDataResponse parseNetworkResponse(Response response) {
            return mDelegateCallback.parseNetworkResponse(response);
        }
    }

    private class SignDataSilentCallback extends JsonCallback<SignDataResponse> {
        public SignDataSilentCallback() {
            super(SignDataResponse.class);
        }

        @Override
        public void onResponse(boolean isFromCache, SignDataResponse signResponse, Request request, @Nullable Response
                response) {
            // Posted before any branch, so the refresh spinner stops about 10 ms after every
            // response, including failures.
            mHandler.postDelayed(dismissRefreshingTask, 10);
            if (signResponse == null) {
                Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            } else if (signResponse.isIs_encrypt()) {
                Log.w(TAG, "reponsed with encrypted response, just discard it;response body is:" + response.toString());
                Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            } else if (signResponse.getBody() == null || !signResponse.getBody().isSuccess()) {
                Log.e(TAG, "request failed, response body is:" + request.toString());
                Toast.makeText(getApplicationContext(), signResponse.getBody() == null ? "获取数据失败" : signResponse
                        .getBody().getMsg(), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    mSignDataResponse = signResponse;
                    if (signResponse.getBody() != null && signResponse.getBody().getData() != null) {
                        mTotalSignCountView.setText(getString(R.string.total_sign_count_formatted,
                                signResponse.getBody().getData().getSign_count()));
                        mContinuitySignCountView.setText(getString(R.string.continuity_sign_count_formatted,
                                signResponse.getBody().getData().getSeries_sign_count()));

                        List<SignDataResponse.BodyBean.DataBean.SignBean> signDataList = signResponse.getBody()
                                .getData().getSign();
                        List<Integer> rewardList = null;
                        if (signDataList != null) {
                            List<Integer> signDateList = new ArrayList<>();
                            for (SignDataResponse.BodyBean.DataBean.SignBean signBean : signDataList) {
                                // Today's date is formatted as yyyy-MM-dd and compared with each
                                // record; a match sets the button level to 1, so later taps are
                                // ignored even though the enabled state is not changed here.
                                if (signBean.getSign_date().equals(DateFormat.format("yyyy-MM-dd", mCurrentCalendar))) {
                                    mSignBtn.getBackground().setLevel(1);
                                }
                                // The day of the month is taken by stripping the leading four
                                // digits, dash, two digits and dash, so a record ending in "-07"
                                // becomes 7. A remainder that is not numeric throws and is handled
                                // by the catch below.
                                signDateList.add(Integer.parseInt(signBean.getSign_date().replaceFirst("\\d{4}-\\d{2}-", "")));
                                // Only records whose is_reward equals "1" are added as reward
                                // days; the list is created on first use, so it stays null when
                                // there are none.
                                if ("1".equals(signBean.getIs_reward())) {
                                    if (rewardList == null) {
                                        rewardList = new ArrayList<>();
                                    }
                                    rewardList.add(Integer.parseInt(signBean.getSign_date().replaceFirst("\\d{4}-\\d{2}-", "")));
                                }
                            }
                            mCalendarView.setSignData(signDateList);
                        }

                        // Extra reward dates are converted the same way and merged into
                        // rewardList, and the contains check keeps any day from being added twice.
                        List<String> extraRewardList = signResponse.getBody().getData().getReward();
                        if (extraRewardList != null && !extraRewardList.isEmpty()) {
                            if (rewardList == null) {
                                rewardList = new ArrayList<>();
                            }

                            for (String extraReward : extraRewardList) {
                                Integer rewardDay = Integer.parseInt(extraReward.replaceFirst("\\d{4}-\\d{2}-", ""));
                                if (!rewardList.contains(rewardDay)) {
                                    rewardList.add(rewardDay);
                                }
                            }
                        }

                        // setHasBackground is called only when at least one reward day exists;
                        // otherwise no call is made at all.
                        if (rewardList != null && !rewardList.isEmpty()) {
                            mCalendarView.setHasBackground(rewardList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), signResponse.getBody() == null ? "处理数据失败" :
                            signResponse.getBody().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public SignDataResponse parseNetworkResponse(Response response) {
            SignDataResponse result = null;

            try {
                String responseString = response.body().string();
                responseString = responseString.replaceFirst("(?<=\"data\":)\\s*\\[\\]", "{\"sign\":[],\"task\":[]}");
                result = mGson.fromJson(responseString, getResultType());
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Task callback whose two methods share state through the outer jsonObjectTask field:
     * parseNetworkResponse must store the raw JSON before onResponse reads "is_encrypt" and "body"
     * from it, and the typed result t is not used.
     */
    public class getTaskMethodCallBack<T> extends JsonCallback<T> {
        public getTaskMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request,
                               @Nullable Response response) {
            // Only an unencrypted response is handled. Its "body" string is parsed as JSON, a
            // false "success" shows msg, and otherwise "data" supplies the task text. Any
            // exception inside the try is printed and otherwise ignored.
            boolean b = jsonObjectTask.getBoolean("is_encrypt");
            try {
                if (!b) {
                    JSONObject jsonObject = JSON.parseObject(jsonObjectTask.getString("body"));
                    Log.i("aasdsd", "" + jsonObjectTask.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(SignedActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // This local variable shadows the field and holds the parsed "data"
                        // object. Its "info" is shown, or a fallback text when the object is
                        // empty, and flag becomes 1 only on this success path.
                        JSONObject jsonObjectTask = JSON.parseObject(jsonObject.getString("data"));
                        if (!jsonObjectTask.isEmpty()) {
                            tx_task.setText(jsonObjectTask.getString("info"));
                        } else {
                            tx_task.setText("暂无");
                        }
                        flag = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                // An empty body returns null without storing anything or calling the parent
                // parser; any exception while reading is swallowed and parsing continues in the
                // parent class.
                if (TextUtils.isEmpty(body)) {
                    return null;
                } else {
                    jsonObjectTask = JSON.parseObject(body);
                }
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * For an "action.signtask" broadcast, it opens SignPopuActivity with the incoming "sign" extra
     * passed on, marks the intent with the new-task flag and then finishes this screen.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.signtask")) {
                Log.i("mklkl", "" + intent.getStringExtra("msg"));

                Intent intent1 = new Intent(context, SignPopuActivity.class);
                intent1.putExtra("sign", intent.getStringExtra("sign"));
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent1);
                SignedActivity.this.finish();
            }
        }
    };

    /**
     * Unregisters the receiver that initData registered; both calls use the same receiver
     * instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    /**
     * Stops the pull-to-refresh spinner. It is posted from the refresh listener after 3 seconds
     * and from SignDataSilentCallback after 10 ms, so it may run more than once per refresh.
     */
    private Runnable dismissRefreshingTask = () -> {
        mRefreshLayout.setRefreshing(false);
    };
}
