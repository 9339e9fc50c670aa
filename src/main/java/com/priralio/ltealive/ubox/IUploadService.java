/*
 * Binder interface through which a client registers or unregisters an IUploadServiceCallback with
 * a service, possibly in another process. Proxy is the calling side: it writes the interface token
 * and the callback's binder into a Parcel and makes a blocking transact. Stub is the receiving
 * side: its onTransact checks the token, turns the binder back into a callback and calls the
 * abstract method the service implements. asInterface picks between the two, so callers never
 * build a Proxy directly, and the transaction codes and DESCRIPTOR must match on both sides.
 */
package com.priralio.ltealive.ubox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUploadService extends IInterface {
    void registerCallback(IUploadServiceCallback callback) throws RemoteException;
    void unregisterCallback(IUploadServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IUploadService {

        /**
         * enforceInterface compares this against the token Proxy writes first and throws a
         * SecurityException on a mismatch.
         */
        private static final String DESCRIPTOR = "com.priralio.ltealive.ubox.IUploadService";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION; these numbers are the
         * contract between Proxy and onTransact.
         */
        static final int TRANSACTION_registerCallback = 0x1;
        static final int TRANSACTION_unregisterCallback = 0x2;

        public Stub() {
            super();
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUploadService asInterface(IBinder obj) {
            if(obj == null) return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin != null && iin instanceof IUploadService)
                return (IUploadService) iin;

            // The object lives in another process, so calls go through a Proxy that marshals them
            // over obj.
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(transactionCode) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder from the caller becomes a null callback, which is handed on
                    // unchanged.
                    registerCallback(IUploadServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IUploadServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                default:
                    return super.onTransact(transactionCode, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IUploadService {
            private IBinder remote;

            Proxy(IBinder remoteInterface) {
                remote = remoteInterface;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(IUploadServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // transact with flags 0 waits for the service to finish; readException then
                    // rethrows any exception the service side wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycled in finally so both pooled parcels go back even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IUploadServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
