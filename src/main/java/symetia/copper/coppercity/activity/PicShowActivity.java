/*
 * Displays one image full screen, loaded through ImageManager from the picPaht string extra, and
 * closes when the image or its container is tapped. It extends plain Activity rather than
 * BaseActivity, so onCreate sets up the window itself and then calls initData.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;

public class PicShowActivity extends Activity{

    private ImageView img_show;
    private String path;
    private LinearLayout ll_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pic_show);

        initData();
    }

    void initData(){
        img_show = (ImageView) findViewById(R.id.img_show);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);

        Log.i("defrfr",""+getIntent().getStringExtra("picPaht"));
        path = getIntent().getStringExtra("picPaht");
        ImageManager.getInstance().loadUrlImage(this,path,img_show);

        img_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The container gets the same finish handler as the image, so a tap on either dismisses
        // the viewer.
        ll_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
