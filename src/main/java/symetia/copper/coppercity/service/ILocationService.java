package symetia.copper.coppercity.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface LocationService binds to its clients: register a callback for a package, then ask
 * for a location. In-process only: the Stub is its own local interface.
 */
public interface ILocationService extends IInterface {
    void registerCallback(String pkgname, ILocationServiceCallback cb) throws RemoteException;

    void unregisterCallback(String pkgname, ILocationServiceCallback cb) throws RemoteException;

    void requireLocation(String pkgname) throws RemoteException;

    abstract class Stub extends Binder implements ILocationService {
        private static final String DESCRIPTOR = ILocationService.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocationService asInterface(IBinder binder) {
            return binder == null ? null : (ILocationService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
