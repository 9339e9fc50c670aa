/*
 * Defines a Binder interface with one call, which returns a list of remote devices, in the shape
 * the AIDL tool generates. A service extends Stub and implements getRemoteDeviceList, and a client
 * passes the IBinder it receives to asInterface. Within the same process, asInterface returns the
 * Stub itself and calls go straight to it. Across processes it returns a Proxy, which packs each
 * call into Parcels and unpacks the reply.
 */
package com.priralio.ltealive.data;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface RemoteDeviceService extends IInterface {
    public List getRemoteDeviceList() throws RemoteException;

    abstract public static class Stub extends Binder implements RemoteDeviceService
    {
        /**
         * The client writes this token and the service checks it, so it must match exactly on both
         * sides or enforceInterface throws SecurityException.
         */
        private static final String DESCRIPTOR = "com.priralio.ltealive.data.IRemoteDeviceService";
        static final int TRANSACTION_getRemoteDeviceList = (IBinder.FIRST_CALL_TRANSACTION+0);

        public Stub()
        {
            // Registers this object as the local implementation, which lets queryLocalInterface
            // find it and lets asInterface skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static RemoteDeviceService asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof RemoteDeviceService))) {
                return ((RemoteDeviceService)iin);
            }
            return new Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // INTERFACE_TRANSACTION is the platform's query for the interface name; any code
                // not matched here goes to Binder's default handling.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getRemoteDeviceList:
                {
                    // Rejects the call unless the caller wrote the same descriptor first;
                    // writeNoException goes before the result so that the Proxy's readException
                    // finds a clean header.
                    data.enforceInterface(DESCRIPTOR);
                    List _result = this.getRemoteDeviceList();
                    reply.writeNoException();
                    reply.writeList(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RemoteDeviceService
        {
            private IBinder remote;
            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override public IBinder asBinder()
            {
                return remote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @SuppressWarnings("unchecked")
            @Override public List getRemoteDeviceList() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getRemoteDeviceList, _data, _reply, 0);
                    _reply.readException();
                    // The list's elements are rebuilt with the Proxy's class loader, so any
                    // Parcelable element types must be loadable from it.
                    _result = _reply.readArrayList(getClass().getClassLoader());
                }
                finally {
                    // Parcels come from a shared pool, so both are returned in finally even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
