/*
 * Started service that handles intents carrying the login action: it reads the username and
 * password extras, logs in through JMessageUtil and sends the outcome as a local broadcast with
 * the same action. A map keyed by the credential pair remembers successful logins. A repeated
 * request for a remembered pair first broadcasts an immediate success, then still runs a fresh
 * login, which broadcasts again.
 */
package symetia.copper.coppercity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import symetia.copper.coppercity.jpushreciever.LocalBroadcastManager;
import symetia.copper.coppercity.utils.message.JMessageUtil;

import java.util.HashMap;

public class JiguangLoginService extends Service {

	/**
	 * Map key that compares username and password by value; both must be non-null because equals
	 * and hashCode call methods on them. For example, hashes 2 and 3 give 2*37+3 = 77.
	 */
	static final class LoginParam {
		private String username;

		private String password;

		private LoginParam(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof LoginParam) {
				LoginParam otherParam = (LoginParam) o;
				return this.username.equals(otherParam.username) && this.password.equals(otherParam.password);
			}
			return false;
		}

		@Override
		public int hashCode() {
			int result = this.username.hashCode();
			result = result * 37 + this.password.hashCode();
			return result;
		}
	}

	private HashMap<LoginParam, Boolean> mParamMapping = new HashMap<>();

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			if (null != intent.getAction()) {
				if ("com.haiheng.copper.jiguang.action.login".equals(intent.getAction())) {
					String username = intent.getStringExtra("username");
					String password = intent.getStringExtra("password");
					this.processLogin(username, password);
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed; a null intent
		// is skipped by the checks above.
		return START_STICKY;
	}

	private void processLogin(String username, String password) {
		LoginParam param = new LoginParam(username, password);
		if (this.mParamMapping.containsKey(param)) {
			Boolean loginedResult = this.mParamMapping.get(param);
			if (loginedResult != null ? loginedResult : false) {
				this.broadcastResult(username, password, "", true);
			}
		}
		JMessageUtil.login(this.getApplicationContext(), username, password, (code, desc) -> {
			if (code == 0) {
				// Only code 0 counts as success and is remembered; a failure leaves any earlier
				// success entry in place.
				this.mParamMapping.put(param, true);
			}
			// The SDK's timeout text, matched case-insensitively, is replaced with a local message
			// meaning login timeout.
			if ("Get response timeout,please try again later.".equalsIgnoreCase(desc)) {
				desc = "登录超时";
			}
			this.broadcastResult(username, password, desc, code == 0);
		});

	}

	private void broadcastResult(String username, String password, String desc, boolean success) {
		Intent intent = new Intent();
		intent.setAction("com.haiheng.copper.jiguang.action.login");
		intent.putExtra("usernmae", username);
		intent.putExtra("password", password);
		intent.putExtra("loginResult", success);
		intent.putExtra("errorDesc", desc);
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
	}
}
