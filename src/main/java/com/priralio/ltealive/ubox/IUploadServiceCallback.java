/*
 * Binder callback interface a service uses to report upload progress, per-item results and the end
 * of an upload to a client. Proxy, held by the reporting side, marshals each call into a Parcel
 * and sends it with FLAG_ONEWAY and no reply parcel, so the caller does not wait and nothing the
 * receiver throws comes back to it. Stub, extended by the receiver, reads the arguments back in
 * the order they were written and calls the matching abstract method. asInterface returns the
 * local Stub in the same process and a Proxy otherwise.
 */
package com.priralio.ltealive.ubox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUploadServiceCallback extends IInterface {

    void uploadProgress(int currentPercentage) throws RemoteException;
    void uploadResult(boolean isSuccess,int currentIndex,int printResult,String serviceUrl,String returnMsg) throws RemoteException;
    void uploadEnd() throws RemoteException;

    abstract class Stub extends Binder implements IUploadServiceCallback {

        private static final String DESCRIPTOR = "com.priralio.ltealive.ubox.IUploadServiceCallback";
        /**
         * These numbers must match between Proxy and onTransact; they start at
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_uploadProgress = 0x1;
        static final int TRANSACTION_uploadResult = 0x2;
        static final int TRANSACTION_uploadEnd = 0x3;

        public Stub() {
            super();
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUploadServiceCallback asInterface(IBinder binder) {
            if(binder == null) return null;

            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if(iin != null && iin instanceof IUploadServiceCallback)
                return (IUploadServiceCallback) iin;

            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(transactionCode) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_uploadProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // Calls arrive one-way, so nothing is written to reply and no exception marker
                    // goes back, unlike IUploadService.
                    uploadProgress(data.readInt());
                    return true;

                case TRANSACTION_uploadResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads follow the write order
                    // in Proxy.uploadResult: flag, index, printResult, then the two strings; any
                    // nonzero int becomes true.
                    uploadResult(data.readInt() != 0, data.readInt(), data.readInt(), data.readString() , data.readString());
                    return true;

                case TRANSACTION_uploadEnd:
                    data.enforceInterface(DESCRIPTOR);
                    uploadEnd();
                    return true;
                    
                default:
                    return super.onTransact(transactionCode, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IUploadServiceCallback {
            private IBinder remote;

            Proxy(IBinder remoteInterface) {
                remote = remoteInterface;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void uploadProgress(int currentPercentage) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(currentPercentage);
                    // FLAG_ONEWAY with a null reply: transact returns without waiting for
                    // uploadProgress to run on the receiving side.
                    remote.transact(TRANSACTION_uploadProgress, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void uploadResult(boolean isSuccess, int currentIndex, int printResult, String serviceUrl, String returnMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag travels as 1 or 0 and onTransact turns it back into a boolean with
                    // a nonzero test.
                    data.writeInt((isSuccess) ? 1 : 0);
                    data.writeInt(currentIndex);
                    data.writeInt(printResult);
                    // Either string may be null; writeString and readString carry null through.
                    data.writeString(serviceUrl);
                    data.writeString(returnMsg);
                    remote.transact(TRANSACTION_uploadResult, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            
            @Override
            public void uploadEnd() throws RemoteException {
            	Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_uploadEnd, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
