package symetia.copper.coppercity.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback a client registers with LocationService; it gets one result per location request.
 */
public interface ILocationServiceCallback extends IInterface {
    void onLocationResult(LocationResult result) throws RemoteException;
}
