/*
 * Shows the qiehuan_city layout with a single relat_dele control that closes the screen.
 */
package symetia.copper.coppercity.activity;

import android.view.View;
import android.widget.RelativeLayout;

import symetia.copper.coppercity.R;

public class QieHuanCityActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout relat_dele;

    @Override
    protected void initView() {
        setContentView(R.layout.qiehuan_city);
    }

    @Override
    void initData() {
        relat_dele = (RelativeLayout) findViewById(R.id.relat_dele);
        relat_dele.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // relat_dele is the only view registered with this listener, so only its id needs
        // handling.
        switch (view.getId()){
            case R.id.relat_dele:
                finish();
                break;
        }
    }
}
