package symetia.copper.coppercity.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asks to download an APK (a new app version, or a welfare activity's partner app), downloads it
 * from the server replacement with a progress dialog, then opens the system installer on it.
 */
public class UpdateManege {
    private final Context mContext;
    private final String mUrl;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgress;

    public UpdateManege(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    /**
     * type "0": a new version of this app (id -1); type "1": the app of welfare activity id, saved
     * as "fuli_<id>.apk". The app's update is shown in place of what comes next (the splash routes
     * no further), so it can't be declined or cancelled; the welfare app's download can.
     */
    public void checkUpdateInfo(Context context, String type, int id) {
        final boolean appUpdate = "0".equals(type);
        final String fileName = appUpdate ? "update.apk" : "fuli_" + id + ".apk";
        new AlertDialog.Builder(context)
                .setTitle(appUpdate ? "版本更新" : "下载应用")
                .setMessage(appUpdate ? "发现新版本，请立即更新" : "下载并安装该应用即可参与活动")
                .setPositiveButton(appUpdate ? "立即更新" : "下载", (dialog, which) -> download(context, fileName))
                .setNegativeButton(appUpdate ? null : "取消", null)
                .setCancelable(!appUpdate)
                .show();
    }

    /** Through the app's HTTP client, whose LazyRequest.SERVER_REWRITE sends it to the app server. */
    private void download(Context context, String fileName) {
        final HttpUrl target = mUrl == null ? null : HttpUrl.parse(mUrl);
        if (target == null) {
            Toast.makeText(context, "下载地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = mContext.getExternalFilesDir(null);
        final File file = new File(dir != null ? dir : mContext.getCacheDir(), fileName);

        mProgress = new ProgressDialog(context);
        mProgress.setTitle("正在下载");
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMax(100);
        mProgress.setCancelable(false);
        mProgress.show();

        new Thread(() -> {
            try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(target).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = body.contentLength();
                long done = 0;
                int shown = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != shown) {
                            shown = percent;
                            mMain.post(() -> mProgress.setProgress(percent));
                        }
                    }
                }
                mMain.post(() -> {
                    mProgress.dismiss();
                    install(file);
                });
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                mMain.post(() -> {
                    mProgress.dismiss();
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /** Opens the installer; shows where the file is when no installer can take it. */
    private void install(File file) {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(mContext, "已下载到 " + file.getPath(), Toast.LENGTH_LONG).show();
        }
    }
}
