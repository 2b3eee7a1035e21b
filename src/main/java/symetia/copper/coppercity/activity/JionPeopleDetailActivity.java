/*
 * Shows one invited friend's details from Intent extras: name, masked account, VIP badge, round
 * avatar and a grid of interest tags. initView sets the layout and title, then initData binds the
 * views and calls setData to fill them. Tapping the avatar opens PicShowActivity with the same
 * head image path.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.HobbyAdapter;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.view.GridViewNoRoll;

import java.util.ArrayList;

/*
*  邀请好友详情
 */
public class JionPeopleDetailActivity extends BaseActivity {
    private TextView tx_name, tx_zhanghao;//姓名 , 帐号
    private ImageView head;//头像
    private ImageView img_vip;//VIP图标
    private GridViewNoRoll gridViewNoRoll;
    private Intent intent;
    private ArrayList<String> mTag;

    /*
    * 初始化View
     */
    @Override
    protected void initView() {
        setContentView(R.layout.jion_people_detail);
        BaseTitleother.setTitle(this, true, "详情", "");
    }

    /*
*  初始化所有的控件点击事件列如按钮.输入框
 */
    @Override
    void initData() {
        tx_name = (TextView) findViewById(R.id.tx_name);
        tx_zhanghao = (TextView) findViewById(R.id.tx_zhanghao);
        head = (ImageView) findViewById(R.id.head);
        img_vip = (ImageView) findViewById(R.id.img_vip);
        gridViewNoRoll = (GridViewNoRoll) findViewById(R.id.gridViewNoRoll);
        intent = getIntent();
        setData();
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(JionPeopleDetailActivity.this, PicShowActivity.class);
                // Reads the head extra again from the intent kept in the field, so the full-size
                // view gets the same path as the avatar.
                intent1.putExtra("picPaht", intent.getStringExtra("head"));
                startActivity(intent1);
            }
        });
    }

    private void setData() {
        tx_name.setText(intent.getStringExtra("name"));
        // vip values "1" to "6" load the matching badge; any other value leaves img_vip without an
        // image.
        if (intent.getStringExtra("vip").equals("1")) {
            ImageManager.getInstance().loadResImage(JionPeopleDetailActivity.this, R.mipmap.vip_01, img_vip);
        } else if (intent.getStringExtra("vip").equals("2")) {
            ImageManager.getInstance().loadResImage(JionPeopleDetailActivity.this, R.mipmap.vip_02, img_vip);
        } else if (intent.getStringExtra("vip").equals("3")) {
            ImageManager.getInstance().loadResImage(JionPeopleDetailActivity.this, R.mipmap.vip_03, img_vip);
        } else if (intent.getStringExtra("vip").equals("4")) {
            ImageManager.getInstance().loadResImage(JionPeopleDetailActivity.this, R.mipmap.vip_04, img_vip);
        } else if (intent.getStringExtra("vip").equals("5")) {
            ImageManager.getInstance().loadResImage(JionPeopleDetailActivity.this, R.mipmap.vip_05, img_vip);
        } else if (intent.getStringExtra("vip").equals("6")) {
            ImageManager.getInstance().loadResImage(JionPeopleDetailActivity.this, R.mipmap.vip_06, img_vip);
        }
        ImageManager.getInstance().loadCircleImage(JionPeopleDetailActivity.this, intent.getStringExtra("head"), head);
        tx_zhanghao.setText(setNum(intent.getStringExtra("zhanghao")));
        // mtag is read as a serialized ArrayList of strings; the grid adapter is set only when it
        // has at least one tag.
        mTag = (ArrayList<String>) intent.getSerializableExtra("mtag");
        if (mTag.size() > 0) {
            HobbyAdapter hobbyAdapter = new HobbyAdapter(JionPeopleDetailActivity.this, mTag);
            gridViewNoRoll.setAdapter(hobbyAdapter);
        }

    }

    /*
  *      * 隐藏帐号中间部分，只保留前三位和后四位，长度不超过6位时返回null
  */
    private String setNum(String pNumber) {
        // Stays null for a null, empty or six-or-fewer-character account, so the text view then
        // shows no account.
        String fomartNumber = null;
        if (!TextUtils.isEmpty(pNumber)) {
            if (pNumber.length() > 6) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < pNumber.length(); i++) {
                    char currentNumber = pNumber.charAt(i);
                    // Keeps the first three characters and those with index above length-5, which
                    // is the last four. For example, "13812345678" (11 characters) becomes
                    // "138****5678", "12345678" becomes "123*5678", and a 7-character value has
                    // nothing masked.
                    if (i < 3 || i > pNumber.length() - 5) {
                        builder.append(currentNumber);
                    } else {
                        builder.append('*');
                    }
                }
                fomartNumber = builder.toString();
            }
        }
        return fomartNumber;
    }
}
