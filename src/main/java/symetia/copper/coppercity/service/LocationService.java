/*
 * Bound service whose AIDL binder lets clients register a callback under a package name and ask
 * for a location. Each requireLocation starts an AsyncTask that calls locateSelfLocation. That
 * method submits a request to the shared GpsLocationService, blocks until SelfLocateCallback
 * releases its semaphore, and sends a SUCCESS or FAILURE LocationResult to the registered
 * callback. Because locateSelfLocation is synchronized, requests are answered one at a time.
 */
package symetia.copper.coppercity.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class LocationService extends Service {

	/**
	 * A concurrent map, since binder threads write it while AsyncTasks read it; each package holds
	 * one callback, and a later registration replaces the earlier one.
	 */
	private final Map<String, ILocationServiceCallback> mCallbackMapping = new ConcurrentHashMap<String, ILocationServiceCallback>();

	private final ILocationService.Stub mLocationBinder = new ILocationService.Stub() {

		@Override
		public void registerCallback(String pkgname, ILocationServiceCallback cb) throws RemoteException {
			if (null != cb) {
				mCallbackMapping.put(pkgname, cb);
			}
		}

		@Override
		public void unregisterCallback(String pkgname, ILocationServiceCallback cb) throws RemoteException {
			if (null != cb) {
				// Removal goes by package name only; the passed callback just has to be non-null.
				mCallbackMapping.remove(pkgname);
			}
		}

		@Override
		public void requireLocation(String pkgname) throws RemoteException {
			LocationService.this.resolveLocation(pkgname);
		}

	};

	private GpsLocationService mLocationService;

	private static LocationService mService;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationService = GpsLocationService.getService();
		mService = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mService = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mLocationBinder;
	}

	private void resolveLocation(final String pkgname) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The callback is looked up when the task runs; with none registered, the location
				// is still resolved but the result is dropped.
				ILocationServiceCallback callback = mCallbackMapping.get(pkgname);
				try {
					locateSelfLocation(callback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute();
	}

	protected synchronized void locateSelfLocation(ILocationServiceCallback callback) throws RemoteException {
		SelfLocateCallback selfLocationCallback = new SelfLocateCallback();
		mLocationService.asyncRequestLocation(selfLocationCallback);
		try {
			// Waits for one of onResolvedLocation, onResolveFailed or onTimeout, each of which
			// releases one permit.
			selfLocationCallback.mRequireSelfLock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LocationInfo currentLocation = selfLocationCallback.mResolvedLocation;
		if (null != callback) {
			LocationResult locationResult;
			// A timeout or failure leaves mResolvedLocation null, and that becomes a FAILURE
			// result.
			if (null != currentLocation) {
				locationResult = new LocationResult(LocationResult.ResultType.SUCCESS);
				locationResult.setLocationInfo(currentLocation);
			} else {
				locationResult = new LocationResult(LocationResult.ResultType.FAILURE);
			}
			callback.onLocationResult(locationResult);
		}
	}

	private final class SelfLocateCallback implements GpsLocationService.LocationCallback {

		private LocationInfo mResolvedLocation;

		/**
		 * Zero initial permits, so locateSelfLocation blocks until a result arrives.
		 */
		private Semaphore mRequireSelfLock = new Semaphore(0);

		@Override
		public void onTimeout() {
			// Called on a pool thread, which has no message loop, so the toast is shown on the
			// main thread. finally releases the waiting caller even if posting it throws.
			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LocationService.this.getApplicationContext(), "定位超时", Toast.LENGTH_SHORT).show();
					}
				});
			} finally {
				this.mRequireSelfLock.release();
			}
		}

		@Override
		public void onResolvedLocation(LocationInfo locationInfo) {
			this.mResolvedLocation = locationInfo;
			this.mRequireSelfLock.release();
		}

		@Override
		public void onResolveFailed() {
			this.mRequireSelfLock.release();
		}
	}
}
