package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.tools.AlbumHelper;
import symetia.copper.coppercity.tools.ImageBucket;
import symetia.copper.coppercity.tools.ImageBucketAdapter;
import symetia.copper.coppercity.utils.BaseTitle;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SharedPreferences;

import java.io.Serializable;
import java.util.List;

public class TestPicActivity extends BaseActivity {
    private GridView mGridView;
    private ImageBucketAdapter mAdapter;
    private AlbumHelper mHelper;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    public static Bitmap mBimap;

    private List<ImageBucket> mDataList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_image_bucket);
        BaseTitle.setTitle(this, true, "相册", "");
        LittleActivityManage.add(this);
        // 相册的操作
        mHelper = AlbumHelper.getHelper();
        // It gets the application context, so this argument does not tie the helper to this
        // activity.
        mHelper.init(getApplicationContext());

        mDataList = mHelper.getImagesBucketList(false); // 拿到手机文件夹对象集合

        // The field is static, so the bitmap stays loaded after this activity finishes and other
        // classes can read it as TestPicActivity.mBimap.
        mBimap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_addpic_unfocused);
        init();

        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "is_up_fuli_info" is cleared by both the title back button and the system back
                // key, but not when an album is picked.
                SharedPreferences.getInstance().remove("is_up_fuli_info");
                finish();
            }
        });
    }

    @Override
    void initData() {

    }

    /**
     * 初始化方法
     */
    private void init() {

        mGridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new ImageBucketAdapter(TestPicActivity.this, mDataList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                Intent intent = new Intent(TestPicActivity.this,
                        ImageGridActivity.class);
                // The chosen bucket's imageList is cast to Serializable for the extra. This
                // activity then finishes, so going back from ImageGridActivity does not return to
                // the album list.
                intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) mDataList.get(position).imageList);
                startActivity(intent);
                finish();

            }
        });


    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity first; the removal below still runs.
        super.onBackPressed();

        SharedPreferences.getInstance().remove("is_up_fuli_info");

    }
}
