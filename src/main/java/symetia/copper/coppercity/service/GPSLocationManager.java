/*
 * Wraps a Baidu LocationClient to get location fixes, turning each BDLocation into a LocationInfo
 * and handing it to the one LocationCallback set at that moment. It also keeps a one-row SQLite
 * flag recording whether the user was already prompted to enable GPS. Call setRunType before
 * initLocationClient, because the scan span is fixed when the options are built, and call
 * initLocationClient before start, because start uses the client without a null check. terminate
 * clears the callback, so results delivered after it are dropped.
 */
package symetia.copper.coppercity.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.concurrent.TimeUnit;

public class GPSLocationManager {

	/**
	 * setLocationClientOptions maps SINGLEEXECUTE to a scan span of 10 and PERIODIC to 30 000 (30
	 * s).
	 */
	public enum RunType {
		SINGLEEXECUTE, PERIODIC;
	}

	/**
	 * SQLite store for a single flag; updateGpsTipped keeps the table at one row by updating every
	 * row and inserting only when no row was updated.
	 */
	private static final class GpsProviderHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "gpsproviderdb";

		private static final String TABLE_NAME = "gpsprovider";

		private static final String CREATE_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (_ID INTEGER PRIMARY KEY AUTOINCREMENT,GPS_TIPPED SMALLINT)", TABLE_NAME);

		private static final int DB_VERSION = 1;

		public GpsProviderHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table and the stored flag with it, so afterwards the GPS prompt
			// counts as not yet shown.
			db.execSQL("DROP TABLE IF EXISTS ".concat(TABLE_NAME));
			this.onCreate(db);
		}

		/**
		 * Reads only the first row; a null cursor, an empty table or any value other than 1 gives
		 * false.
		 */
		private boolean isGpsTipped() {
			boolean result = false;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("select GPS_TIPPED from ".concat(TABLE_NAME), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					if (1 == cursor.getInt(0)) {
						result = true;
					} else {
						result = false;
					}
				}
				cursor.close();
			} else {
				result = false;
			}
			return result;
		}

		private void updateGpsTipped(boolean tipped) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put("GPS_TIPPED", tipped ? 1 : 0);
			// An update with no where clause touches all rows; zero affected rows means the table
			// is empty, as on the first call, so a row is inserted instead.
			if (db.update(TABLE_NAME, value, null, null) <= 0) {
				db.insert(TABLE_NAME, null, value);
			}
		}
	}

	public interface LocationCallback {
		public void onResolvedLocation(LocationInfo info, boolean online);

		public void onResolveFailed();
	}

	/**
	 * Every delivery ends in one callback call when a callback is set: the finally block reports
	 * the LocationInfo if one was built, otherwise a failure.
	 */
	private class SimpleLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			boolean result = false;
			LocationInfo info = null;
			int locationType = 0;
			// A null location is reported through onResolveFailed and nothing else is read.
			if (null == location) {
				if (locationCallback != null) {
					if (result) {
						locationCallback.onResolvedLocation(info, 66 == locationType || 68 == locationType ? false : true);
					} else {
						locationCallback.onResolveFailed();
					}
				}
				return;
			}
			try {
				locationType = location.getLocType();
				// Only the four listed type codes are accepted; any other code returns early, and
				// because info is still null the finally block reports a failure.
				if (61 == locationType) {// GPS标准
				} else if (161 == locationType) {// 网络定位标准
				} else if (66 == locationType) {// 离线定位结果
				} else if (68 == locationType) {
				} else {
					return;
				}
				info = new LocationInfo();
				info.setLatitude(location.getLatitude());
				info.setLongitude(location.getLongitude());
				info.setStreet(location.getStreet());
				info.setTime(location.getTime());
				info.setLocationType(locationType);
				info.setRadius(String.valueOf(location.getRadius()));
				// address info
				info.setFullAddress(location.getAddrStr());
				info.setAddress(location.getAddrStr());
				info.setCity(location.getCity());
				info.setDistrict(location.getDistrict());
				info.setProvince(location.getProvince());
				info.setStreetNumber(location.getStreetNumber());
			} finally {
				if (locationCallback != null) {
					if (info != null) {
						// online is false for codes 66 and 68 and true for 61 and 161; for
						// example, an offline result of type 66 reaches the callback with
						// online=false.
						locationCallback.onResolvedLocation(info, 66 == locationType || 68 == locationType ? false : true);
					} else {
						locationCallback.onResolveFailed();
					}
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// POI results take the same conversion and callback path as plain location results.
			this.onReceiveLocation(poiLocation);
		}

	}

	private Context context;

	private BDLocationListener locationListener;

	private LocationClient locationClient;

	private LocationCallback locationCallback;

	private GpsProviderHelper gpsDbHelper;

	private RunType runType = RunType.SINGLEEXECUTE;

	public GPSLocationManager(Context context) {
		this.context = context;
		// Only the flag helper is built here; the location client is created later, in
		// initLocationClient.
		this.gpsDbHelper = new GpsProviderHelper(this.context, GpsProviderHelper.DB_NAME, null, GpsProviderHelper.DB_VERSION);
	}

	/**
	 * check gps status
	 */
	public final boolean isGPSEnabled() {
		LocationManager locaManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		return locaManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * opens gps setting panel
	 */
	public final void openGPSSetting() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
	}

	/**
	 * Stays true until showSystemDialog has stored the flag, which lives in the database and so
	 * outlasts the process.
	 */
	public final boolean shouldOpenGPSSettings() {
		return !this.gpsDbHelper.isGpsTipped();
	}

	/**
	 * Shows the prompt from a new thread that runs its own Looper, so the call works off the UI
	 * thread; the dialog uses the system-alert window type, so the context does not have to be an
	 * activity.
	 */
	public final void showSystemDialog() {
		Thread t = new Thread() {
			private Looper currentLooper;

			// Quits this thread's Looper from a helper thread after one second, which ends
			// Looper.loop and lets the dialog thread finish.
			private void exitUIThread() {
				new Thread() {

					@Override
					public void run() {
						try {
							TimeUnit.SECONDS.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						currentLooper.quit();
					}
				}.start();

			}

			public void run() {
				Looper.prepare();
				currentLooper = Looper.myLooper();
				AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage("是否需要打开GPS?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GPSLocationManager.this.openGPSSetting();
						dialog.dismiss();
						exitUIThread();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exitUIThread();
					}
				});
				Dialog d = b.create();
				d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				d.show();
				WindowManager.LayoutParams lp = d.getWindow().getAttributes();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				// Portrait displays get a full-width dialog and landscape displays half the width;
				// for example, a 1920x1080 landscape display gives lp.width = 960.
				if (display.getHeight() > display.getWidth()) {
					lp.width = (int) (display.getWidth() * 1.0); // 宽度
				} else {
					lp.width = (int) (display.getWidth() * 0.5); // 宽度
				}
				d.getWindow().setAttributes(lp);
				// Blocks here, handling the dialog's messages, until exitUIThread quits the
				// Looper.
				Looper.loop();
			}
		};
		t.setName("Alarm-GPSSetting-Thread");
		t.start();
		// The flag is stored as soon as the thread starts, before the user answers, so either
		// button counts as already prompted.
		this.gpsDbHelper.updateGpsTipped(true);
	}

	/**
	 * set location callback
	 */
	public final void setLocationCallback(LocationCallback locationCallback) {
		this.locationCallback = locationCallback;
	}

	public final LocationCallback getLocationCallback() {
		return this.locationCallback;
	}

	public final void setRunType(RunType runType) {
		this.runType = runType;
	}

	/**
	 * Must run after locationClient is assigned; it enables GPS, asks for full address and POI
	 * info, and disables the cache.
	 */
	private void setLocationClientOptions() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(1);
		option.setProdName("wireless_police"); // 设置产品线名称
		option.setServiceName("com.baidu.location.service_v2.6");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		option.setPoiNumber(10);
		option.disableCache(true);
		switch (this.runType) {
		case SINGLEEXECUTE:
			option.setScanSpan(10);
			break;
		case PERIODIC:
			int checkDelay = 30 * 1000;
			option.setScanSpan(checkDelay); // 定时定位，每隔30s请求一次。
			break;
		}
		this.locationClient.setLocOption(option);
	}

	/**
	 * Requires initLocationClient to have run, because the client is not null-checked here.
	 */
	public final void start() {
		if (!this.locationClient.isStarted()) {
			this.locationClient.start();
		}
	}

	public final void stop() {
		if (null != this.locationClient) {
			if (this.locationClient.isStarted()) {
				this.locationClient.stop();
			}
		}
	}

	/**
	 * Stops the client without checking its state, detaches the listener and clears the callback;
	 * results can reach this class again only after a listener is registered again, for example by
	 * initLocationClient.
	 */
	public final void terminate() {
		if (null != this.locationClient) {
			this.locationClient.stop();
			this.locationClient.unRegisterLocationListener(this.locationListener);
		}
		this.locationCallback = null;
	}

	/**
	 * Starts the client if needed, then requests an offline fix; like requestLatestLocation, it
	 * does nothing before initLocationClient.
	 */
	public final void requestOfflineLocation() {
		if (null != this.locationClient) {
			if (!this.locationClient.isStarted()) {
				this.locationClient.start();
			}
			this.locationClient.requestOfflineLocation();
		}
	}

	public final void requestLatestLocation() {
		if (null != this.locationClient) {
			if (!this.locationClient.isStarted()) {
				this.locationClient.start();
			}
			this.locationClient.requestLocation();
		}
	}

	/**
	 * Options are applied before the listener is registered, and runType must already be set
	 * because the scan span is read here.
	 */
	public final void initLocationClient() {
		this.locationClient = new LocationClient(this.context);
		this.locationListener = new SimpleLocationListener();
		this.setLocationClientOptions();
		this.locationClient.registerLocationListener(this.locationListener);
	}
}
