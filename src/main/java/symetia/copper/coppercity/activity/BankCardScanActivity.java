/*
 * Lets the user photograph a bank card, reads the card number from the picture and hands it back
 * to the caller. A tap on the scan button runs takePhoto, which picks a new file, records its path
 * in mPhotoPath and starts the camera. onActivityResult then saves and scales the picture, shows
 * it, passes it to the recognizer, and finishes with the number and the path. mPhotoPath is the
 * only state carried between the two steps, so it is saved and restored with the instance state.
 */
package symetia.copper.coppercity.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.megvii.bankcard.BankCardRecognition;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.tools.FileUtils;
import symetia.copper.coppercity.tools.Bimp;
import symetia.copper.coppercity.utils.BaseTitleother;

import java.io.File;
import java.io.IOException;

/**
 * Card scan for BankCarActivity: photographs the card, reads its number with the card-scan SDK and
 * returns RESULT_OK with "bankNum" and the picture's "filePath". "key_isallcard" picks the framing
 * hint (whole card or number only), "key_isdebuge" shows the SDK version.
 */
public class BankCardScanActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches; results with any other code are ignored.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private ImageView img_card;
    /** The file the camera is asked to write; kept across a restart of this screen. */
    private String mPhotoPath;

    @Override
    protected void initView() {
        setContentView(R.layout.bank_card_scan);
        BaseTitleother.setTitle(this, true, "扫描银行卡", "");
    }

    @Override
    void initData() {
        img_card = (ImageView) findViewById(R.id.img_card);
        TextView tx_hint = (TextView) findViewById(R.id.tx_hint);
        TextView tx_version = (TextView) findViewById(R.id.tx_version);
        // Both extras default to false, which gives the number-only hint and hides the version
        // line.
        tx_hint.setText(getIntent().getBooleanExtra("key_isallcard", false)
                ? "请将银行卡正面完整放入拍摄范围" : "请将银行卡卡号对准拍摄范围");
        if (getIntent().getBooleanExtra("key_isdebuge", false)) {
            tx_version.setVisibility(View.VISIBLE);
            tx_version.setText("版本号：" + BankCardRecognition.getVersion());
        }
        findViewById(R.id.tx_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path so that a camera result arriving after this screen was recreated still
        // finds the photo file.
        mPhotoPath = savedInstanceState.getString("photo_path");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", mPhotoPath);
    }

    private void takePhoto() {
        // The millisecond timestamp gives each shot its own file, so a retake never reads an older
        // picture.
        File photo = new File(FileUtils.pictureDir(this), "bankcard_" + System.currentTimeMillis() + ".jpg");
        mPhotoPath = photo.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths, and the camera then gets no output target.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
            // These flags let the camera app write into the shared file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            // Without a shared file the camera hands back a small picture; saveCameraPhoto keeps it.
            e.printStackTrace();
        }
        try {
            // When no camera app is installed, starting it throws, and the user only sees a toast.
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot, where resultCode is not RESULT_OK, leaves the screen as it is.
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != RESULT_OK) {
            return;
        }
        Bitmap picture = null;
        try {
            // picture stays null when the save reports failure or throws, and the check below
            // turns that into a single toast.
            if (FileUtils.saveCameraPhoto(mPhotoPath, data)) {
                picture = Bimp.revitionImageSize(mPhotoPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (picture == null) {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        img_card.setImageBitmap(picture);
        // A null number means nothing was read; the screen stays open so the user can shoot again.
        String bankNum = BankCardRecognition.recognize(picture);
        if (bankNum == null) {
            Toast.makeText(this, "未识别到卡号，请重新拍摄", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("bankNum", bankNum);
        // The caller also gets the photo's path, so it can reuse the same picture.
        result.putExtra("filePath", mPhotoPath);
        setResult(RESULT_OK, result);
        finish();
    }
}
