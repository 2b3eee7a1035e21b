/*
 * Offers camera, gallery and cancel buttons, and closes when anything else is tapped. For the
 * camera it prepares a timestamped file and passes it as a FileProvider uri, keeping the path in
 * mPhotoPath across a restart. A gallery pick is turned into a local file by toFile.
 * onActivityResult returns the path only when that file exists; otherwise it shows a toast and
 * stays open.
 */
package symetia.copper.coppercity.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the gallery or takes one with the camera and returns its file path as
 * result code 123 with the extra "headimg", as CityJianjieActivity and CreatCityActivity read it.
 */
public class PhotoSelectActvity extends BaseActivity implements View.OnClickListener {
    /**
     * The result code the callers check instead of RESULT_OK.
     */
    private static final int RESULT_PICTURE = 123;
    /**
     * Request codes that tell onActivityResult which source answered.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;
    /** The file the camera is asked to write; kept across a restart of this screen. */
    private String mPhotoPath;

    @Override
    protected void initView() {
        setContentView(R.layout.photo_select);
    }

    @Override
    void initData() {
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Taps on the root or the cancel button fall to the default case and close the screen.
        findViewById(R.id.photo_select_root).setOnClickListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the camera target path if the screen was recreated while the camera was
        // open.
        mPhotoPath = savedInstanceState.getString("photo_path");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", mPhotoPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                // A millisecond timestamp names the file inside the app's picture folder.
                File photo = new File(FileUtils.pictureDir(this), System.currentTimeMillis() + ".jpg");
                mPhotoPath = photo.getPath();
                Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    take.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
                    // The grant flags let the camera app write into the shared uri.
                    take.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (IllegalArgumentException e) {
                    // Without a shared file the camera hands back a small picture; saveCameraPhoto keeps it.
                    e.printStackTrace();
                }
                start(take, REQUEST_TAKE_PHOTO);
                break;
            case R.id.btn_pick_photo:
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Without an app for ACTION_PICK on the media store, a generic image chooser is
                // used instead.
                if (pick.resolveActivity(getPackageManager()) == null) {
                    pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.setType("image/*");
                }
                start(pick, REQUEST_PICK_PHOTO);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Starts the chooser or camera; with no app to handle the intent, only a toast is shown and
     * the screen stays open.
     */
    private void start(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves the choice open.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        // A camera result counts only when FileUtils.saveCameraPhoto reports success for the
        // prepared path.
        if (requestCode == REQUEST_TAKE_PHOTO && FileUtils.saveCameraPhoto(mPhotoPath, data)) {
            path = mPhotoPath;
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            path = toFile(data.getData());
        }
        // A null path or a file that is no longer there is reported as a failure.
        if (path == null || !new File(path).exists()) {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("headimg", path);
        setResult(RESULT_PICTURE, result);
        finish();
    }


    /** The picked picture as a file: its own path for a file uri, else a copy in the app's folder. */
    private String toFile(Uri uri) {
        // A file uri already names a readable path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(FileUtils.pictureDir(this), System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // ContentResolver.openInputStream can return null, and then there is no picture to
            // copy.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
