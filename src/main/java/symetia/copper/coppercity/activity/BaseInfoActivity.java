/*
 * Plays a task video and reports the task as done once playback reaches the end. initData sets up
 * the player and requests the video's details. DetailMethodCallBack then fills in the name, the
 * play count and the video URI, and starts playback. The completion listener calls finishTask, and
 * its FinishMethodCallBack marks the screen finished, shows the server's message and asks
 * GetServerUpdatinfo to refresh. Both callbacks store the raw reply in a field while parsing, read
 * it back in onResponse, and pass the inner body through failed.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.GetServerUpdatinfo;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * A video task of TaskActivity ("task_id"): plays the video, and watching it to the end finishes
 * the task, which refreshes the profile and the task list ("action.hasfinish").
 */
public class BaseInfoActivity extends BaseActivity {
    private VideoView video_view;
    private TextView tx_name, tx_click_num;
    private int taskId;
    /**
     * Set only after the server accepts the finish request, so a completion that comes before that
     * reply, such as a replay while the request is running, sends another finish request.
     */
    private boolean finished = false;
    /**
     * Raw replies stored by each callback's parse step; onResponse uses them only when
     * "is_encrypt" is false.
     */
    JSONObject detailBean;
    JSONObject finishBean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_base_info);
        BaseTitleother.setTitle(this, true, "视频", "");
    }

    @Override
    void initData() {
        // -1 when the extra is missing; the value is sent unchanged in both requests.
        taskId = getIntent().getIntExtra("task_id", -1);
        video_view = (VideoView) findViewById(R.id.video_view);
        tx_name = (TextView) findViewById(R.id.tx_name);
        tx_click_num = (TextView) findViewById(R.id.tx_click_num);
        video_view.setMediaController(new MediaController(this));
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!finished) {
                    finishTask();
                }
            }
        });
        LazyRequest.requestukAes(idParams(), "https://www.app-host.example/api/media/detail", false,
                new DetailMethodCallBack<>(this, RequestInfo.class), this);
    }

    /**
     * Builds the {"id": taskId} parameters shared by the detail and finish requests, as a new
     * object on each call.
     */
    private org.json.JSONObject idParams() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("id", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsContent;
    }

    private void finishTask() {
        LazyRequest.requestukAes(idParams(), "https://www.app-host.example/api/media/finish", false,
                new FinishMethodCallBack<>(RequestInfo.class), this);
    }

    /** Error "05" goes to TuiChuUtils; any other failure shows the server message. */
    private boolean failed(JSONObject body) {
        // Returns true for any reply whose "success" is false, after the user has been shown the
        // message or handed to TuiChuUtils; callers then skip their success path.
        if (body.getBoolean("success")) {
            return false;
        }
        if ("05".equals(body.getString("error_code"))) {
            new TuiChuUtils(this).sendTuchu();
        } else {
            Toast.makeText(this, body.getString("msg"), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public class DetailMethodCallBack<T> extends DialogCallback<T> {
        public DetailMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // "body" is a JSON string that is parsed again, and its "data" is a further JSON
            // string; any parse failure is logged and leaves the screen without a video.
            if (detailBean != null && !detailBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSON.parseObject(detailBean.getString("body"));
                    if (!failed(object)) {
                        JSONObject data = JSON.parseObject(object.getString("data"));
                        tx_name.setText(data.getString("name"));
                        // The count is shown as the server sends it: for example "12" becomes "播放
                        // 12 次".
                        tx_click_num.setText("播放 " + data.getString("click_num") + " 次");
                        video_view.setVideoURI(Uri.parse(data.getString("video_url")));
                        video_view.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Reads the whole body into detailBean before the superclass parses the response.
                // An empty body returns null, and a read or parse failure is ignored; in both
                // cases detailBean keeps its earlier value.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return null;
                detailBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Shown after the superclass has done its own error handling.
            Toast.makeText(BaseInfoActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Extends the plain JsonCallback, so the finish request shows no loading text, unlike the
     * detail request.
     */
    public class FinishMethodCallBack<T> extends JsonCallback<T> {
        public FinishMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (finishBean != null && !finishBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSON.parseObject(finishBean.getString("body"));
                    if (!failed(object)) {
                        // Set before the toast and the refresh, so that later completions of the
                        // video do not report the task again.
                        finished = true;
                        Toast.makeText(BaseInfoActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Code 34 refreshes the stored profile and broadcasts action.hasfinish.
                        new GetServerUpdatinfo(BaseInfoActivity.this, 34).getInfo();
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
                // Works like the detail parse: the whole body goes into finishBean, and an empty
                // body returns null.
                if (TextUtils.isEmpty(body)) return null;
                finishBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player and releases its resources when the screen is destroyed.
        video_view.stopPlayback();
    }
}
