/*
 * Defines a Binder interface through which a scan service delivers decode results to a listener,
 * possibly in another process. The receiving side subclasses Stub, whose onTransact reads a
 * presence flag and an optional DecodeResult from the parcel and calls onDataReceived. asInterface
 * gives callers either the local object, when the binder lives in the same process, or a Proxy
 * that writes the same flag-and-result layout and sends it with transact. When transact returns
 * false, the Proxy falls back to a default implementation that setDefaultImpl can set once per
 * process.
 */
package com.fendelin.autoid.sdk.scan;

/**
 * Listener for scan event
 */
public interface IScanManagerServiceDataListener extends android.os.IInterface {
    /**
     * Default implementation that does nothing
     */
    public static class Default implements com.fendelin.autoid.sdk.scan.IScanManagerServiceDataListener
    {
        @Override public android.os.IBinder asBinder() {
            // Returns no binder, so this no-op listener cannot be handed to another process.
            return null;
        }

        @Override public void onDataReceived(com.fendelin.autoid.sdk.scan.DecodeResult result)
                throws android.os.RemoteException
        {
        }
    }

    /**
     * Scan event view class stub implementation
     */
    public static abstract class Stub extends android.os.Binder
            implements com.fendelin.autoid.sdk.scan.IScanManagerServiceDataListener
    {
        /**
         * Constructor
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object directly to same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Convert IBinder to IScanManagerServiceDataListener
         * @param obj IBinder
         * @return IScanManagerServiceDataListener
         */
        public static com.fendelin.autoid.sdk.scan.IScanManagerServiceDataListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iInterface =
                    (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            // A local match means caller and listener share a process, so calls skip parceling
            // entirely.
            if (((iInterface!=null) &&
                 (iInterface instanceof com.fendelin.autoid.sdk.scan.IScanManagerServiceDataListener))) {
                return (com.fendelin.autoid.sdk.scan.IScanManagerServiceDataListener)iInterface;
            }
            // Any other binder, such as one from another process, is wrapped so that each call is
            // marshalled over transact.
            return new com.fendelin.autoid.sdk.scan.IScanManagerServiceDataListener.Stub.Proxy(obj);
        }

        /**
         * Convert IScanManagerServiceDataListener to IBinder
         * @return IBinder
         */
        @Override public android.os.IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(
                int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers the standard interface query with DESCRIPTOR so the other side can check
                // which interface it reached.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDataReceived: {
                    // Rejects a parcel whose interface token, written by the Proxy's
                    // writeInterfaceToken, is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    com.fendelin.autoid.sdk.scan.DecodeResult _arg0;
                    // A leading 1 means a parceled DecodeResult follows, and 0 means the listener
                    // receives null.
                    if ((0 != data.readInt())) {
                        _arg0 = com.fendelin.autoid.sdk.scan.DecodeResult.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onDataReceived(_arg0);
                    // Lets the caller's readException see that the call completed without error.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy
                implements com.fendelin.autoid.sdk.scan.IScanManagerServiceDataListener
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Method notifying event to listener
             */
            @Override public void onDataReceived(com.fendelin.autoid.sdk.scan.DecodeResult result)
                    throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Mirrors the flag read in onTransact, so the order of writes here must match
                    // the order of reads there.
                    if ((result!=null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onDataReceived, _data, _reply, 0);
                    // A false status means the other side did not handle the call; only then, and
                    // only if a default implementation is set, the result goes to it locally
                    // instead of reading a reply.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDataReceived(result);
                        return;
                    }
                    // Rethrows on this side any exception reported in the reply.
                    _reply.readException();
                }
                finally {
                    // Both parcels come from a pool via obtain and are recycled on every path,
                    // including the early return after the default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static com.fendelin.autoid.sdk.scan.IScanManagerServiceDataListener sDefaultImpl;
        }

        private static final String DESCRIPTOR = "com.fendelin.autoid.sdk.scan.IScanManagerServiceDataListener";
        static final int TRANSACTION_onDataReceived = android.os.IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Sets the default implementation.
         * <p>
         * Only succeeds when no default implementation is set yet
         * and impl is not null.
         * </p>
         */
        public static boolean setDefaultImpl(com.fendelin.autoid.sdk.scan.IScanManagerServiceDataListener impl) {
            // A later call returns false and keeps the first implementation.
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the default implementation.
         */
        public static com.fendelin.autoid.sdk.scan.IScanManagerServiceDataListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Method called when receiving scan event
     * @param result Scan event
     * @throws android.os.RemoteException
     */
    public void onDataReceived(com.fendelin.autoid.sdk.scan.DecodeResult result)
            throws android.os.RemoteException;
}
