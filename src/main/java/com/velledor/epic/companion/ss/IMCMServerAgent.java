/*
 * Defines a Binder IPC contract with one call, getMDMData, that returns an MDMData record or null.
 * Stub is the serving side: onTransact checks the interface token, runs the method, and writes a
 * status, a presence flag and the parcelled result. Proxy is the calling side: it writes the same
 * token, sends transaction code 1, rethrows any remote exception, and reads the flag to decide
 * whether to rebuild an MDMData. asInterface chooses between the in-process object and a Proxy,
 * and Default is a stand-alone implementation that returns null.
 */
package com.velledor.epic.companion.ss;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IMCMServerAgent extends IInterface {
    public abstract MDMData getMDMData() throws RemoteException;

    public static abstract class Stub extends Binder implements IMCMServerAgent {

        /**
         * Both sides must use this exact string, because enforceInterface on the serving side
         * compares it with the token the Proxy writes.
         */
        private static final String DESCRIPTOR = "com.velledor.epic.companion.ss.IMCMServerAgent";

        /**
         * Stub and Proxy must agree on this code, since onTransact dispatches on it.
         */
        static final int TRANSACTION_getMDMData = 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when the caller
            // is in the same process.
            attachInterface(this, DESCRIPTOR);
        }


        /**
         * A null binder gives null, a same-process object is returned directly with no parcelling,
         * and anything else is wrapped in a Proxy.
         */
        public static IMCMServerAgent asInterface(IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IMCMServerAgent))) {
                return ((IMCMServerAgent)iin);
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
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getMDMData:
                {
                    // The call is rejected, with a SecurityException from Parcel, if the incoming
                    // token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    MDMData _result = this.getMDMData();
                    // The status goes first because the Proxy calls readException before it reads
                    // any payload.
                    reply.writeNoException();
                    // The flag lets a null result cross the boundary, and the Proxy reads it back
                    // before the object.
                    if ((_result!=null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                {
                    // Unknown codes are handled by Binder's default behaviour.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IMCMServerAgent {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public MDMData getMDMData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MDMData _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // When transact returns false and a default implementation is set, that
                    // implementation answers instead; the finally block still recycles both
                    // parcels.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getMDMData, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getMDMData();
                    }
                    _reply.readException();
                    // The read order must mirror the Stub's writes: status, then flag, then the
                    // object only when the flag is nonzero.
                    if ((0!=_reply.readInt())) {
                        _result = MDMData.CREATOR.createFromParcel(_reply);
                    }
                    else {
                        _result = null;
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * A single static slot shared by every Proxy and used only as the fallback described
             * above.
             */
            public static IMCMServerAgent sDefaultImpl;
        }

        /**
         * This can be set only once: any call after a non-null value is stored throws, and a null
         * argument returns false without storing anything.
         */
        public static boolean setDefaultImpl(IMCMServerAgent impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMCMServerAgent getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Every method returns null, including asBinder, so this object has no Binder behind it.
     */
    public static class Default implements IMCMServerAgent {
        @Override
        public MDMData getMDMData() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
