/*
 * Login presenter that checks the entered credentials and reports errors through ILoginView. Its
 * lifecycle hooks and its save and register methods have empty bodies.
 */
package symetia.copper.coppercity.presenter;

import android.app.Activity;
import android.text.TextUtils;

import symetia.copper.coppercity.interview.ILoginView;

public class LoginPresenter {

    private ILoginView loginView;
    private Activity context;

    public LoginPresenter(Activity context, ILoginView loginView) {
        this.loginView = loginView;
        this.context = context;
    }


    public void onStart() {
    }


    public void onStop() {
    }


    public void onDestory() {
    }


    public void onResume() {
    }


    public void onPause() {
    }


    /**
     * When validation passes, the method does nothing further.
     */
    public void login(final String username, String password) {
        if (!checkInput(username, password)) {
            return;
        }
    }

    private void saveLoginData() {
    }

    public void goResign() {
    }


    /**
     * Both checks always run, so an empty password with a 10-character username reports both
     * errors. A valid username must be exactly 11 characters.
     */
    private boolean checkInput(String username, String password) {
        boolean result = true;
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            loginView.showInputNoNull();
            result = false;
        }

        if (username.length() != 11) {
            loginView.showUsernameLengthError();
            result = false;
        }

        return result;
    }
}
