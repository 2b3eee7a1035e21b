/*
 * Shows the real-name verification result from values stored in SharedPreferences under "realname"
 * and "idcard". Both values are masked before display. setNum keeps the first three and last four
 * characters of the card number. setName keeps only the first character of the name.
 */
package symetia.copper.coppercity.activity;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SharedPreferences;

public class ShizhenSucessActivity extends BaseActivity {
    private TextView tx_zhenshi_name,tx_zhenshi_card;
    @Override
    protected void initView() {
        setContentView(R.layout.shizhen);
        BaseTitleother.setTitle(this,true,"实名认证","");
    }

    @Override
    void initData() {
        tx_zhenshi_name = (TextView) findViewById(R.id.tx_zhenshi_name);
        tx_zhenshi_card = (TextView) findViewById(R.id.tx_zhenshi_card);
        tx_zhenshi_name.setText(setName(SharedPreferences.getInstance().getString("realname","")));
        Log.i("frgtyj",""+SharedPreferences.getInstance().getString("realname",""));
        tx_zhenshi_card.setText(setNum(SharedPreferences.getInstance().getString("idcard","")));
    }

    private String setNum(String pNumber) {
        // Numbers of six characters or fewer, and empty ones, yield null.
        if (TextUtils.isEmpty(pNumber) || pNumber.length()<=6) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pNumber.length(); i++) {
            char c = pNumber.charAt(i);
            // Masks indices 3 through length-5. For "123456789" (length 9), indices 3 and 4 become
            // '*', giving "123**6789".
            if (i >= 3 && i <= pNumber.length() - 5) {
                c = '*';
            }
            builder.append(c);
        }
        return builder.toString();
    }
    private String setName(String pNumber) {
        if (TextUtils.isEmpty(pNumber)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pNumber.length(); i++) {
            char c = pNumber.charAt(i);
            // Every character after the first becomes a space plus '*'; for example "ABC" becomes
            // "A * *".
            if (i >= 1 && i <= pNumber.length()) {
                c = '*';
                builder.append(' ');
            }
            builder.append(c);
        }
        return builder.toString();
    }
}
