/*
 * Singleton that runs location requests one at a time over a single GPSLocationManager. Each
 * asyncRequestLocation task takes mAccessLock, stores its callback under a fresh transaction id,
 * starts a fix and blocks on mRequireLocationLock. SimpleLocationCallback removes the current
 * transaction's callback, reports the fix, a failure or a timeout, and releases the waiting task.
 * initContext must run before the first getService, because the constructor passes mAppContext to
 * the manager.
 */
package symetia.copper.coppercity.service;

import android.content.Context;
import android.util.Log;

import symetia.copper.coppercity.utils.NetUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;

public class GpsLocationService {

	private static final String SERVICE_TAG = "GpsLocationService";

	private static final String TRANS_INVALID_ID = "--------";

	public static interface LocationCallback {
		public void onResolvedLocation(LocationInfo locationInfo);

		public void onResolveFailed();

		public void onTimeout();
	}

	private static Context mAppContext;

	private static GpsLocationService mService;

	private GPSLocationManager mLocationManager;

	private Map<String, LocationCallback> mTransactionMap = new HashMap<String, LocationCallback>();

	/**
	 * mTransactionId is reset to the invalid id when a request ends, while mThreadTransactionId
	 * keeps the last id, so a late result can still find that request's map entry.
	 */
	private volatile String mTransactionId = TRANS_INVALID_ID;

	private volatile String mThreadTransactionId = TRANS_INVALID_ID;

	private ThreadPoolExecutor mExecutor;

	/**
	 * Runs on the pool thread that holds mAccessLock: it picks an online or offline request by
	 * network availability, waits for a callback to release mRequireLocationLock, then stops the
	 * client.
	 */
	private final Runnable mResolveLocationRunnable = new Runnable() {

		@Override
		public void run() {
			mLocationManager.start();
			if (NetUtil.isAvailable()) {
				mLocationManager.requestLatestLocation();
			} else {
				mLocationManager.requestOfflineLocation();
			}
			try {
				// An interrupt is only logged, so the wait ends early and the request is closed
				// without a result.
				mRequireLocationLock.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mTransactionId = TRANS_INVALID_ID;
			mLocationManager.stop();
		}

	};

	/**
	 * Starts with no permits, so the request thread blocks until a callback adds one.
	 */
	private final Semaphore mRequireLocationLock = new Semaphore(0);

	/**
	 * One permit, so only one request is in flight; other requests wait on pool threads or in the
	 * executor queue.
	 */
	private Semaphore mAccessLock = new Semaphore(1);

	private GpsLocationService() {
		mLocationManager = new GPSLocationManager(mAppContext);
		mLocationManager.setRunType(GPSLocationManager.RunType.SINGLEEXECUTE);
		mLocationManager.initLocationClient();
		mLocationManager.setLocationCallback(new SimpleLocationCallback());
		// Up to ten request tasks can run at once, but all except the one holding mAccessLock stay
		// blocked.
		mExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
		mExecutor.setMaximumPoolSize(10);
	}

	public static void initContext(Context appContext) {
		mAppContext = appContext;
	}

	public static synchronized GpsLocationService getService() {
		if (null == mService) {
			mService = new GpsLocationService();
		}
		return mService;
	}

	private static final class ServiceHolder {
		private static final GpsLocationService serviceInstance = new GpsLocationService();
	}

	private final class SimpleLocationCallback implements GPSLocationManager.LocationCallback {

		@Override
		public void onResolvedLocation(LocationInfo locationInfo, boolean online) {
			Log.d(SERVICE_TAG, "location: longtitude=" + locationInfo.getLongitude() + ", latitude=" + locationInfo.getLatitude());
			// Results are matched to the last started transaction, not to an id carried with the
			// location.
			LocationCallback callback = mTransactionMap.remove(mThreadTransactionId);
			if (null == callback) {
				// if a transaction is already absent, but a thread is still waiting,
				// directly release
				maybeRelease();
			} else {
				// An invalid mTransactionId means the requesting task has already ended, for
				// example after an interrupt, so the caller gets onTimeout instead of the
				// location.
				if (TRANS_INVALID_ID.equals(mTransactionId)) {
					callback.onTimeout();
				} else {
					callback.onResolvedLocation(locationInfo);
				}
				maybeRelease();
			}

		}

		@Override
		public void onResolveFailed() {
			LocationCallback callback = mTransactionMap.remove(mThreadTransactionId);
			if (null == callback) {
				// if a transaction is already absent, but a thread is still waiting,
				// directly release
				maybeRelease();
			} else {
				callback.onResolveFailed();
				maybeRelease();
			}

		}
	}

	public final void asyncRequestLocation(final LocationCallback callback) {
		mExecutor.submit(new Runnable() {

			@Override
			public void run() {
				try {
					mAccessLock.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// A new UUID per request keeps the map keys distinct; mThreadTransactionId copies
				// it so that callbacks find this entry.
				mTransactionId = UUID.randomUUID().toString();
				mThreadTransactionId = mTransactionId;
				mTransactionMap.put(mThreadTransactionId, callback);
				try {
					mResolveLocationRunnable.run();
				} catch (Throwable e) {
				} finally {
					// Resets the id and returns the access permit even if the request throws, so
					// the next waiting task can go ahead.
					mTransactionId = TRANS_INVALID_ID;
					mAccessLock.release();
				}
			}
		});
	}

	/**
	 * Adds a permit only when none is available, so several results arriving before the waiter
	 * wakes still leave at most one permit; locking on the semaphore keeps the check and the
	 * release together across concurrent calls.
	 */
	private void maybeRelease() {
		synchronized (mRequireLocationLock) {
			if (mRequireLocationLock.availablePermits() <= 0) {
				mRequireLocationLock.release();
			}
		}

	}
}
