/*
 * Shows a full-screen popup whose text comes from the msg intent extra. tx_know just closes it.
 * tx_ensure opens MainActivity with currentIndex 2 and then closes it. The lookups in initData
 * depend on the layout that initView sets.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import symetia.copper.coppercity.R;

public class PopuCreatActivity extends BaseActivity{

    private TextView tx_content,tx_know,tx_ensure;

    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.creat_popu);
    }

    @Override
    void initData() {
        tx_know = (TextView) findViewById(R.id.tx_know);
        tx_ensure = (TextView) findViewById(R.id.tx_ensure);
        tx_content = (TextView) findViewById(R.id.tx_content);

        // The extra is shown as given, with no fallback text when it is absent.
        tx_content.setText(getIntent().getStringExtra("msg"));

        tx_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tx_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PopuCreatActivity.this,MainActivity.class);
                // The target tab index differs from the one PaySucActivity sends, so each popup
                // returns to its own tab.
                intent.putExtra("currentIndex",2);
                startActivity(intent);
                finish();
            }
        });
    }

}
