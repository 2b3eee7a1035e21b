/*
 * Shows the people-search layout and closes the screen when its cancel text is tapped; the view
 * lookup in initData relies on the layout set in initView.
 */
package symetia.copper.coppercity.activity;

import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;

public class SearchPeopleActivity extends BaseActivity {

    private TextView tx_cancle;

    @Override
    protected void initView() {
        setContentView(R.layout.search_people);

    }

    @Override
    void initData() {
        tx_cancle = (TextView) findViewById(R.id.tx_cancle);
        tx_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });


    }
}
