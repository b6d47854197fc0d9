package com.privenex.parent.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface between LocalService and RomoteService, written by hand in the form the aidl
 * tool generates: a Stub for the serving side and a Proxy for a remote caller.
 */
public interface IMyAidlInterface extends IInterface {

    String getServiceName() throws RemoteException;

    abstract class Stub extends Binder implements IMyAidlInterface {

        private static final String DESCRIPTOR = "com.privenex.parent.client.IMyAidlInterface";
        static final int TRANSACTION_getServiceName = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when obj lives in this process, otherwise a Proxy that transacts. */
        public static IMyAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMyAidlInterface) {
                return (IMyAidlInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getServiceName:
                    data.enforceInterface(DESCRIPTOR);
                    String result = getServiceName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMyAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getServiceName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getServiceName, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
