/*
 * Carries calls to a scanner service across Android binder, so a client can read and check
 * settings, start and cancel reads, register data listeners and query device details. A client
 * passes the service's IBinder to Stub.asInterface and gets either the service object itself or a
 * Proxy. Each Proxy method writes the interface token and its arguments into a Parcel, calls
 * transact with a fixed code and reads a status header and then the result from the reply. On the
 * service side Stub.onTransact switches on that code, reads the arguments in the same order, calls
 * the matching method and writes the answer back. If a transaction goes unhandled, a Proxy retries
 * on a process-wide fallback, for which Default gives neutral answers.
 */
package com.fendelin.autoid.sdk.scan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.fendelin.autoid.sdk.scan.scanparams.UpdateParam;

import java.util.List;

/**
 * Callers hold this type whether the service lives in their own process or another one. Through a
 * Proxy, any method can throw RemoteException when the transport fails, for example when the
 * service's process has died, so every call site has to handle it.
 */
public interface IScanManagerService extends IInterface {
    /**
     * Many methods return a bare int status whose meaning the service decides. Default answers 0
     * for all of them, so a caller cannot tell a fallback answer from a real 0 by value alone.
     */
    int addDataListener(IScanManagerServiceDataListener listener) throws RemoteException;

    boolean beginEdit() throws RemoteException;

    void cancelRead() throws RemoteException;

    int changeConfigGroupId(int groupId) throws RemoteException;

    boolean checkFloatParam(String key, float value) throws RemoteException;

    boolean checkIntParam(String key, int value) throws RemoteException;

    /**
     * Default returns null here rather than an empty list, and a null list also survives the
     * parcel round trip, so callers must check for null before iterating.
     */
    List<String> checkParams(List<UpdateParam> params) throws RemoteException;

    boolean checkStringParam(String key, String value) throws RemoteException;

    int clearCollectedCodes() throws RemoteException;

    boolean endEdit() throws RemoteException;

    /**
     * Unlike every other method here, this one is sent without waiting for the service. The caller
     * gets no result and cannot learn through this call whether the action ran or failed.
     */
    void executeActionAsync(int action, String arg) throws RemoteException;

    String getBluetoothMACAddress() throws RemoteException;

    boolean getBooleanParam(String key) throws RemoteException;

    int getConfigGroupId() throws RemoteException;

    float getFloatParam(String key) throws RemoteException;

    int getIntParam(String key) throws RemoteException;

    String getModel() throws RemoteException;

    String getSerial() throws RemoteException;

    String getStringParam(String key) throws RemoteException;

    String getWiFiMACAddress() throws RemoteException;

    boolean isReading() throws RemoteException;

    int lockTrigger() throws RemoteException;

    int read() throws RemoteException;

    int removeDataListener(IScanManagerServiceDataListener listener) throws RemoteException;

    int sendData(String data, int arg1, int arg2) throws RemoteException;

    int sendDataWithEditorAction(String data) throws RemoteException;

    int setParams(List<UpdateParam> params) throws RemoteException;

    int unlockTrigger() throws RemoteException;

    public static abstract class Stub extends Binder implements IScanManagerService {
        /**
         * Written as the token at the head of every request, checked by enforceInterface on
         * arrival, and used as the key for queryLocalInterface. The string must be identical in
         * client and service builds, or enforceInterface rejects each call.
         */
        private static final String DESCRIPTOR = "com.fendelin.autoid.sdk.scan.IScanManagerService";
        /**
         * The transaction codes are the wire contract: the Proxy method of the same name passes its
         * code to transact, and onTransact dispatches on it. Renumbering one breaks every caller
         * built against the old numbers. The codes run from 1 to 28 with no gaps.
         */
        static final int TRANSACTION_addDataListener = 17;
        static final int TRANSACTION_beginEdit = 5;
        static final int TRANSACTION_cancelRead = 20;
        static final int TRANSACTION_changeConfigGroupId = 13;
        static final int TRANSACTION_checkFloatParam = 9;
        static final int TRANSACTION_checkIntParam = 8;
        static final int TRANSACTION_checkParams = 11;
        static final int TRANSACTION_checkStringParam = 10;
        static final int TRANSACTION_clearCollectedCodes = 14;
        static final int TRANSACTION_endEdit = 6;
        static final int TRANSACTION_executeActionAsync = 24;
        static final int TRANSACTION_getBluetoothMACAddress = 27;
        static final int TRANSACTION_getBooleanParam = 3;
        static final int TRANSACTION_getConfigGroupId = 12;
        static final int TRANSACTION_getFloatParam = 2;
        static final int TRANSACTION_getIntParam = 1;
        static final int TRANSACTION_getModel = 28;
        static final int TRANSACTION_getSerial = 25;
        static final int TRANSACTION_getStringParam = 4;
        static final int TRANSACTION_getWiFiMACAddress = 26;
        static final int TRANSACTION_isReading = 21;
        static final int TRANSACTION_lockTrigger = 22;
        static final int TRANSACTION_read = 19;
        static final int TRANSACTION_removeDataListener = 18;
        static final int TRANSACTION_sendData = 15;
        static final int TRANSACTION_sendDataWithEditorAction = 16;
        static final int TRANSACTION_setParams = 7;
        static final int TRANSACTION_unlockTrigger = 23;

        /**
         * Registering this object under DESCRIPTOR lets asInterface, when given this same binder
         * inside its own process, find it through queryLocalInterface and skip parcels entirely.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When queryLocalInterface finds an object of this type,
         * the binder lives in the caller's process and is returned as-is, so calls run directly
         * with no Parcel step. Any other binder, such as one from another process, is wrapped in a
         * new Proxy on each call.
         */
        public static IScanManagerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IScanManagerService)) {
                return new Proxy(binder);
            }
            return (IScanManagerService) localInterface;
        }

        /**
         * Installs the fallback that every Proxy uses when transact returns false. Only the first
         * non-null value is kept. A second call, or a null argument, returns false and leaves the
         * current fallback in place, so this method cannot replace or clear it.
         */
        public static boolean setDefaultImpl(IScanManagerService impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        /**
         * Proxy methods call this on every call rather than caching it, so a fallback installed
         * after a Proxy was created still applies to that Proxy.
         */
        public static IScanManagerService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // The stub is itself the binder. Writing it into a Parcel hands this very object to
            // the other process, where it arrives as a remote reference.
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The INTERFACE_TRANSACTION query is answered with DESCRIPTOR alone and skips the
            // interface token check, so a caller can ask which interface this binder implements.
            if (code != INTERFACE_TRANSACTION) {
                // Every case keeps the same order: check the token, read the arguments in exactly
                // the sequence the Proxy wrote them, call the implementation, then write the
                // no-exception header before any result. The Proxy calls readException before it
                // reads a value, so dropping the header would shift every later read.
                switch (code) {
                    case TRANSACTION_getIntParam:
                        data.enforceInterface(DESCRIPTOR);
                        // A null key written by the Proxy comes back as null from readString, so
                        // implementations can receive a null key.
                        int intParam = getIntParam(data.readString());
                        reply.writeNoException();
                        reply.writeInt(intParam);
                        return true;
                    case TRANSACTION_getFloatParam:
                        data.enforceInterface(DESCRIPTOR);
                        float floatParam = getFloatParam(data.readString());
                        reply.writeNoException();
                        reply.writeFloat(floatParam);
                        return true;
                    case TRANSACTION_getBooleanParam:
                        data.enforceInterface(DESCRIPTOR);
                        boolean booleanParam = getBooleanParam(data.readString());
                        reply.writeNoException();
                        // Booleans travel as ints, 1 for true and 0 for false. The Proxy side
                        // treats any nonzero int as true.
                        reply.writeInt(booleanParam ? 1 : 0);
                        return true;
                    case TRANSACTION_getStringParam:
                        data.enforceInterface(DESCRIPTOR);
                        String stringParam = getStringParam(data.readString());
                        reply.writeNoException();
                        reply.writeString(stringParam);
                        return true;
                    case TRANSACTION_beginEdit:
                        data.enforceInterface(DESCRIPTOR);
                        boolean beginEdit = beginEdit();
                        reply.writeNoException();
                        reply.writeInt(beginEdit ? 1 : 0);
                        return true;
                    case TRANSACTION_endEdit:
                        data.enforceInterface(DESCRIPTOR);
                        boolean endEdit = endEdit();
                        reply.writeNoException();
                        reply.writeInt(endEdit ? 1 : 0);
                        return true;
                    case TRANSACTION_setParams:
                        data.enforceInterface(DESCRIPTOR);
                        // createTypedArrayList rebuilds each element through UpdateParam.CREATOR,
                        // pairing with writeTypedList in the Proxy. A list the Proxy wrote as null
                        // is read back here as null rather than as an empty list.
                        int params = setParams(data.createTypedArrayList(UpdateParam.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(params);
                        return true;
                    case TRANSACTION_checkIntParam:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the key is read before the
                        // int, matching the Proxy's write order. Reordering these reads would pull
                        // the int from the string's bytes.
                        boolean checkIntParam = checkIntParam(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(checkIntParam ? 1 : 0);
                        return true;
                    case TRANSACTION_checkFloatParam:
                        data.enforceInterface(DESCRIPTOR);
                        // readFloat pairs with writeFloat in the Proxy. Using readInt here would
                        // reinterpret the same four bytes as an int.
                        boolean checkFloatParam = checkFloatParam(data.readString(), data.readFloat());
                        reply.writeNoException();
                        reply.writeInt(checkFloatParam ? 1 : 0);
                        return true;
                    case TRANSACTION_checkStringParam:
                        data.enforceInterface(DESCRIPTOR);
                        // The first readString yields the key and the second the value. For a call
                        // checkStringParam("k", "v"), the Proxy writes "k" then "v", and these
                        // reads return them in that order.
                        boolean checkStringParam = checkStringParam(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(checkStringParam ? 1 : 0);
                        return true;
                    case TRANSACTION_checkParams:
                        data.enforceInterface(DESCRIPTOR);
                        // writeStringList pairs with createStringArrayList on the Proxy side. A
                        // null result from the implementation is written as a null list and comes
                        // back as null to the caller.
                        List<String> checkParams = checkParams(data.createTypedArrayList(UpdateParam.CREATOR));
                        reply.writeNoException();
                        reply.writeStringList(checkParams);
                        return true;
                    case TRANSACTION_getConfigGroupId:
                        data.enforceInterface(DESCRIPTOR);
                        int configGroupId = getConfigGroupId();
                        reply.writeNoException();
                        reply.writeInt(configGroupId);
                        return true;
                    case TRANSACTION_changeConfigGroupId:
                        data.enforceInterface(DESCRIPTOR);
                        // The single int argument is the requested group id, and the int written
                        // back is the implementation's status for that change.
                        int changeConfigGroupId = changeConfigGroupId(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(changeConfigGroupId);
                        return true;
                    case TRANSACTION_clearCollectedCodes:
                        data.enforceInterface(DESCRIPTOR);
                        int clearCollectedCodes = clearCollectedCodes();
                        reply.writeNoException();
                        reply.writeInt(clearCollectedCodes);
                        return true;
                    case TRANSACTION_sendData:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads the string, then arg1, then arg2. For sendData("x", 3, 7), the
                        // Proxy writes "x", 3, 7, and left-to-right evaluation reads them back in
                        // that order.
                        int sendData = sendData(data.readString(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(sendData);
                        return true;
                    case TRANSACTION_sendDataWithEditorAction:
                        data.enforceInterface(DESCRIPTOR);
                        int sendDataWithEditorAction = sendDataWithEditorAction(data.readString());
                        reply.writeNoException();
                        reply.writeInt(sendDataWithEditorAction);
                        return true;
                    case TRANSACTION_addDataListener:
                        data.enforceInterface(DESCRIPTOR);
                        // readStrongBinder yields the binder the caller sent, and the listener
                        // Stub's asInterface turns it back into the listener type before it
                        // reaches addDataListener.
                        int addDataListener = addDataListener(IScanManagerServiceDataListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(addDataListener);
                        return true;
                    case TRANSACTION_removeDataListener:
                        data.enforceInterface(DESCRIPTOR);
                        // The listener goes through the same conversion as in addDataListener, so
                        // removal sees the listener in the same form that registration did.
                        int removeDataListener = removeDataListener(IScanManagerServiceDataListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(removeDataListener);
                        return true;
                    case TRANSACTION_read:
                        data.enforceInterface(DESCRIPTOR);
                        int read = read();
                        reply.writeNoException();
                        reply.writeInt(read);
                        return true;
                    case TRANSACTION_cancelRead:
                        data.enforceInterface(DESCRIPTOR);
                        // A void method still writes the no-exception header, so an exception
                        // thrown by the implementation is reported to the caller through
                        // readException.
                        cancelRead();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_isReading:
                        data.enforceInterface(DESCRIPTOR);
                        boolean isReading = isReading();
                        reply.writeNoException();
                        reply.writeInt(isReading ? 1 : 0);
                        return true;
                    case TRANSACTION_lockTrigger:
                        data.enforceInterface(DESCRIPTOR);
                        int lockTrigger = lockTrigger();
                        reply.writeNoException();
                        reply.writeInt(lockTrigger);
                        return true;
                    case TRANSACTION_unlockTrigger:
                        data.enforceInterface(DESCRIPTOR);
                        int unlockTrigger = unlockTrigger();
                        reply.writeNoException();
                        reply.writeInt(unlockTrigger);
                        return true;
                    case TRANSACTION_executeActionAsync:
                        data.enforceInterface(DESCRIPTOR);
                        // Writes neither a header nor a result. The caller sent this transaction
                        // one-way and is not waiting on a reply.
                        executeActionAsync(data.readInt(), data.readString());
                        return true;
                    case TRANSACTION_getSerial:
                        data.enforceInterface(DESCRIPTOR);
                        String serial = getSerial();
                        reply.writeNoException();
                        reply.writeString(serial);
                        return true;
                    case TRANSACTION_getWiFiMACAddress:
                        data.enforceInterface(DESCRIPTOR);
                        String wiFiMACAddress = getWiFiMACAddress();
                        reply.writeNoException();
                        reply.writeString(wiFiMACAddress);
                        return true;
                    case TRANSACTION_getBluetoothMACAddress:
                        data.enforceInterface(DESCRIPTOR);
                        String bluetoothMACAddress = getBluetoothMACAddress();
                        reply.writeNoException();
                        reply.writeString(bluetoothMACAddress);
                        return true;
                    case TRANSACTION_getModel:
                        data.enforceInterface(DESCRIPTOR);
                        String model = getModel();
                        reply.writeNoException();
                        reply.writeString(model);
                        return true;
                    default:
                        // Unknown codes go to Binder.onTransact, which handles the framework's own
                        // codes and otherwise returns false. That false return is what makes a
                        // Proxy fall back to the default implementation.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Client-side implementation used when the service's binder is not local. Each method is
         * one synchronous transact on mRemote, apart from the one-way executeActionAsync.
         */
        private static class Proxy implements IScanManagerService {
            /**
             * One fallback shared by every Proxy instance in the process. Stub.setDefaultImpl
             * writes it once, and each Proxy method reads it through Stub.getDefaultImpl only when
             * transact returns false.
             */
            public static IScanManagerService sDefaultImpl;
            /**
             * The service's binder, passed in by asInterface. Every transaction is sent to it, and
             * asBinder returns it so the Proxy can be passed on or compared as that binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Reports the same DESCRIPTOR the Stub sends in answer to INTERFACE_TRANSACTION,
             * without a round trip to the service.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Sets the shape shared by the Proxy methods: obtain two pooled parcels, write the
             * token and arguments, and transact with flags 0, so the thread blocks until the
             * service replies. Both parcels are recycled in finally, so they return to the pool
             * even when readException or transact throws.
             */
            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int getIntParam(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    // transact returns true when the service handled the code. If it returns false
                    // and a fallback exists, the call is repeated on that object with the original
                    // arguments. With no fallback, the reply is read as usual.
                    if (this.mRemote.transact(Stub.TRANSACTION_getIntParam, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The return expression is evaluated before the finally block recycles
                        // reply, so the int is read out before the parcel goes back to the pool.
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getIntParam(key);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public float getFloatParam(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    if (this.mRemote.transact(Stub.TRANSACTION_getFloatParam, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readFloat();
                    }
                    return Stub.getDefaultImpl().getFloatParam(key);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public boolean getBooleanParam(String key) throws RemoteException {
                // This condition is the inverse of the one in the int methods but makes the same
                // choice: the fallback runs only when transact returned false and a default is
                // set.
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getBooleanParam, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getBooleanParam(key);
                    }
                    reply.readException();
                    // Any nonzero int counts as true. The Stub writes 1 for true, so a 1 gives
                    // true and a 0 leaves result false.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public String getStringParam(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    // A null key is written as a null string, and a null result from the service
                    // is read back as null.
                    if (this.mRemote.transact(Stub.TRANSACTION_getStringParam, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getStringParam(key);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public boolean beginEdit() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sends only the token because the method takes no arguments. The boolean
                    // answer is decoded the same way as in getBooleanParam.
                    if (!this.mRemote.transact(Stub.TRANSACTION_beginEdit, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().beginEdit();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public boolean endEdit() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Takes the same fallback path as beginEdit, and the reply's int is decoded to
                    // a boolean the same way.
                    if (!this.mRemote.transact(Stub.TRANSACTION_endEdit, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().endEdit();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int setParams(List<UpdateParam> params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeTypedList pairs with createTypedArrayList and UpdateParam.CREATOR in
                    // onTransact. Changing either side alone breaks how the list is read.
                    data.writeTypedList(params);
                    if (this.mRemote.transact(Stub.TRANSACTION_setParams, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    // The fallback receives the caller's own list object, not what was written
                    // into the parcel.
                    return Stub.getDefaultImpl().setParams(params);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public boolean checkIntParam(String key, int value) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The key is written before the value. onTransact reads them in that same
                    // order, so these two lines and its reads must change together.
                    data.writeString(key);
                    data.writeInt(value);
                    if (!this.mRemote.transact(Stub.TRANSACTION_checkIntParam, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkIntParam(key, value);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public boolean checkFloatParam(String key, float value) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    // writeFloat pairs with readFloat in onTransact. The int, float and string
                    // check methods differ only in how the value is written.
                    data.writeFloat(value);
                    if (!this.mRemote.transact(Stub.TRANSACTION_checkFloatParam, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkFloatParam(key, value);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public boolean checkStringParam(String key, String value) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(value);
                    // The fallback receives the same key and value strings the caller passed,
                    // including nulls.
                    if (!this.mRemote.transact(Stub.TRANSACTION_checkStringParam, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkStringParam(key, value);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public List<String> checkParams(List<UpdateParam> params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeTypedList(params);
                    if (this.mRemote.transact(Stub.TRANSACTION_checkParams, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // createStringArrayList pairs with writeStringList in onTransact. A null
                        // list from the service comes back here as null.
                        return reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().checkParams(params);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int getConfigGroupId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sends only the token. The int in the reply is whatever the service's
                    // getConfigGroupId returned.
                    if (this.mRemote.transact(Stub.TRANSACTION_getConfigGroupId, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getConfigGroupId();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int changeConfigGroupId(int groupId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The group id goes over as a plain int, and onTransact reads it back with
                    // readInt.
                    data.writeInt(groupId);
                    if (this.mRemote.transact(Stub.TRANSACTION_changeConfigGroupId, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().changeConfigGroupId(groupId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int clearCollectedCodes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sends only the token. The int reply is the implementation's status, relayed
                    // unchanged.
                    if (this.mRemote.transact(Stub.TRANSACTION_clearCollectedCodes, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().clearCollectedCodes();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int sendData(String sendString, int arg1, int arg2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Writes the string, then arg1, then arg2. The Stub's left-to-right reads in
                    // onTransact depend on this exact order.
                    data.writeString(sendString);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    if (this.mRemote.transact(Stub.TRANSACTION_sendData, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().sendData(sendString, arg1, arg2);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int sendDataWithEditorAction(String sendString) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(sendString);
                    // Sends a single string. Like the other methods, the call blocks until the
                    // service replies.
                    if (this.mRemote.transact(Stub.TRANSACTION_sendDataWithEditorAction, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().sendDataWithEditorAction(sendString);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int addDataListener(IScanManagerServiceDataListener listener) throws RemoteException {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null listener is written as a null binder instead of causing a
                    // NullPointerException on asBinder here.
                    if (listener != null) {
                        binder = listener.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    if (this.mRemote.transact(Stub.TRANSACTION_addDataListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    // The fallback gets the listener object itself, not its binder.
                    return Stub.getDefaultImpl().addDataListener(listener);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int removeDataListener(IScanManagerServiceDataListener listener) throws RemoteException {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (listener != null) {
                        binder = listener.asBinder();
                    }
                    // Sends the listener's binder the same way addDataListener does, so the
                    // service receives both calls in the same form.
                    data.writeStrongBinder(binder);
                    if (this.mRemote.transact(Stub.TRANSACTION_removeDataListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().removeDataListener(listener);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int read() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Blocks only until the service's read method returns its int. Anything that
                    // happens after that is up to the service.
                    if (this.mRemote.transact(Stub.TRANSACTION_read, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().read();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public void cancelRead() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // With no result to read, readException is how a failure in the service's
                    // cancelRead reaches the caller.
                    if (this.mRemote.transact(Stub.TRANSACTION_cancelRead, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().cancelRead();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public boolean isReading() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Only a transact that returns false combined with a set fallback reaches the
                    // default. Otherwise the answer comes from the reply's int.
                    if (!this.mRemote.transact(Stub.TRANSACTION_isReading, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isReading();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int lockTrigger() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same synchronous pattern as read. The int status comes from the service's
                    // lockTrigger.
                    if (this.mRemote.transact(Stub.TRANSACTION_lockTrigger, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().lockTrigger();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public int unlockTrigger() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same pattern as lockTrigger, with its own transaction code.
                    if (this.mRemote.transact(Stub.TRANSACTION_unlockTrigger, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().unlockTrigger();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public void executeActionAsync(int action, String arg) throws RemoteException {
                // With IBinder.FLAG_ONEWAY, transact returns once the call is queued, before the
                // action runs. A RemoteException can still come from the transport, but never from
                // the implementation.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(action);
                    data.writeString(arg);
                    // One-way call: no reply parcel
                    if (this.mRemote.transact(Stub.TRANSACTION_executeActionAsync, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    // The fallback call runs in the calling thread and returns only when it
                    // finishes, unlike the queued one-way transaction above.
                    Stub.getDefaultImpl().executeActionAsync(action, arg);
                } finally {
                    // Only data is recycled here, since no reply parcel was obtained for a one-way
                    // call.
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public String getSerial() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The serial arrives as a string and may be null if the service returns null.
                    if (this.mRemote.transact(Stub.TRANSACTION_getSerial, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getSerial();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public String getWiFiMACAddress() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sends only the token and reads back one string, which may be null.
                    if (this.mRemote.transact(Stub.TRANSACTION_getWiFiMACAddress, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getWiFiMACAddress();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public String getBluetoothMACAddress() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Follows the same path as getWiFiMACAddress, using its own transaction code.
                    if (this.mRemote.transact(Stub.TRANSACTION_getBluetoothMACAddress, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getBluetoothMACAddress();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
            public String getModel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sends only the token and reads back one string, which may be null.
                    if (this.mRemote.transact(Stub.TRANSACTION_getModel, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getModel();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * An implementation with no behaviour: methods with a result return 0, 0.0f, false or null,
     * and the two void methods do nothing. It can be passed to Stub.setDefaultImpl so that
     * unhandled Proxy calls get these neutral answers.
     */
    public static class Default implements IScanManagerService {
        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int addDataListener(IScanManagerServiceDataListener listener) throws RemoteException {
            // A 0 here means no registration took place, since this class keeps no listeners.
            return 0;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // No binder backs this object, so it cannot be handed to another process through a
            // Parcel.
            return null;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public boolean beginEdit() throws RemoteException {
            return false;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public void cancelRead() throws RemoteException {
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int changeConfigGroupId(int groupId) throws RemoteException {
            return 0;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public boolean checkFloatParam(String key, float value) throws RemoteException {
            return false;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public boolean checkIntParam(String key, int value) throws RemoteException {
            return false;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public List<String> checkParams(List<UpdateParam> params) throws RemoteException {
            // Returns null rather than an empty list, so callers using this as the fallback still
            // need a null check.
            return null;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public boolean checkStringParam(String key, String value) throws RemoteException {
            return false;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int clearCollectedCodes() throws RemoteException {
            return 0;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public boolean endEdit() throws RemoteException {
            return false;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public void executeActionAsync(int action, String arg) throws RemoteException {
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public String getBluetoothMACAddress() throws RemoteException {
            return null;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public boolean getBooleanParam(String key) throws RemoteException {
            return false;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int getConfigGroupId() throws RemoteException {
            return 0;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public float getFloatParam(String key) throws RemoteException {
            return 0.0f;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int getIntParam(String key) throws RemoteException {
            return 0;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public String getModel() throws RemoteException {
            return null;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public String getSerial() throws RemoteException {
            return null;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public String getStringParam(String key) throws RemoteException {
            return null;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public String getWiFiMACAddress() throws RemoteException {
            return null;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public boolean isReading() throws RemoteException {
            return false;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int lockTrigger() throws RemoteException {
            return 0;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int read() throws RemoteException {
            // Returns 0 without starting anything, so isReading on this class stays false after a
            // read.
            return 0;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int removeDataListener(IScanManagerServiceDataListener listener) throws RemoteException {
            return 0;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int sendData(String data, int arg1, int arg2) throws RemoteException {
            return 0;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int sendDataWithEditorAction(String data) throws RemoteException {
            return 0;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int setParams(List<UpdateParam> params) throws RemoteException {
            return 0;
        }

        @Override // com.fendelin.autoid.sdk.scan.IScanManagerService
        public int unlockTrigger() throws RemoteException {
            return 0;
        }
    }
}
