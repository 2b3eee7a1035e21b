/*
 * Password-change screen: initView sets the layout and title, and initData wires the confirm
 * button, whose only action opens LoginActivity with login_flag set to "0".
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

public class ChangePwActivity extends BaseActivity {
    private TextView bnt_ensure;
    @Override
    protected void initView() {
        setContentView(R.layout.chang_ps);
        BaseTitleother.setTitle(this,true, "修改密码", "");
    }

    @Override
    void initData() {
        bnt_ensure=(TextView)findViewById(R.id.bnt_ensure);
        bnt_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ChangePwActivity.this, LoginActivity.class);
                // login_flag is sent as the string "0", not a number, so LoginActivity has to read
                // it as a string extra.
                intent.putExtra("login_flag","0");
                startActivity(intent);
            }
        });
    }
}
