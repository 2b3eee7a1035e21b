/*
 * Shows the image at the "path" extra inside a ClipImageLayout. Tapping the title's save text
 * crops it and encodes the crop as JPEG.
 */
package symetia.copper.coppercity.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.cutview.ClipImageLayout;
import symetia.copper.coppercity.utils.BaseTitle;

import java.io.ByteArrayOutputStream;

public class CutPhotoActivity extends  BaseActivity{
    
    private ClipImageLayout mClipImageLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.cut_photo);
        BaseTitle.setTitle(this, true, "", "保存");
        BaseTitle.main_background.setBackgroundResource(R.color.out_login_color);
    }

    @Override
    void initData() {
         mClipImageLayout = (ClipImageLayout)findViewById(R.id.id_clipImageLayout);
        Log.i("frgthy",""+getIntent().getStringExtra("path"));
        mClipImageLayout.setImage(this,getIntent().getStringExtra("path"));
        BaseTitle.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // clip returns the area currently framed by the layout. It is compressed at
                // quality 100, the highest JPEG quality, into an in-memory stream.
                Bitmap bitmap=mClipImageLayout.clip();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.toByteArray();

            }
        });
    }

}
