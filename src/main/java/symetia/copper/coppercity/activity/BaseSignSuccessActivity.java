/*
 * Base for sign-success screens. Subclasses supply a layout id, which the base inflates; it then
 * looks up the shared ribbon, close and dialog containers. The SignResponse from the launching
 * intent is kept across state saves under the key "sign_data_response".
 */
package symetia.copper.coppercity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.model.SignResponse;

public abstract class BaseSignSuccessActivity extends BaseActivity {
    /**
     * Set from the intent in initView and replaced by the saved copy in onRestoreInstanceState;
     * may be null when the extra is absent.
     */
    protected SignResponse mSignResposne;
    protected ViewGroup mCloseContainer;
    protected View mRibbon;
    protected ViewGroup dialogContainer;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mSignResposne != null) {
            outState.putSerializable("sign_data_response", mSignResposne);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mSignResposne = (SignResponse) savedInstanceState.getSerializable("sign_data_response");
    }

    @Override
    void initData() {

    }

    @Override
    protected void initView() {
        mSignResposne = (SignResponse) getIntent().getSerializableExtra("sign_data_response");

        setContentView(getContentViewResource());

        mRibbon = findViewById(R.id.ribbon);
        mCloseContainer = (ViewGroup) findViewById(R.id.close_container);
        dialogContainer = (ViewGroup) findViewById(R.id.dialog_container);


        // Any tap on the close area ends the screen.
        mCloseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    protected abstract int getContentViewResource();
}
