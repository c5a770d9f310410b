/*
 * The Binder interface for five void calls, each keyed by a long phone number. Stub is the
 * receiving side: an implementation extends it, and onTransact unpacks each parcel and calls the
 * matching method. Proxy is the calling side in another process: it writes the interface token,
 * the phone and any extra arguments in the same order. It then transacts synchronously (flags 0)
 * and rethrows an exception the other side reported. Both sides must keep the transaction codes
 * and the argument order in step; a new method needs a code after TRANSACTION_getpwd and an
 * updated range check in onTransact.
 */
package com.cq.dddh.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of JNIServer, as the aidl tool generates it: the native library's results
 * (toSendBroadCast) and the account calls that go through libdddh.
 */
public interface IJNI_AIDL extends IInterface {

    void toSendBroadCast(long phone, int cmd, String resultString) throws RemoteException;

    void reguser(long phone, String code) throws RemoteException;

    void regcode(long phone) throws RemoteException;

    void login(long phone, String pwd) throws RemoteException;

    void getpwd(long phone) throws RemoteException;

    abstract class Stub extends Binder implements IJNI_AIDL {
        /**
         * Proxy writes this token and onTransact checks it with enforceInterface, so the two sides
         * must agree on it exactly.
         */
        private static final String DESCRIPTOR = "com.cq.dddh.aidl.IJNI_AIDL";
        /**
         * The codes run one after another from FIRST_CALL_TRANSACTION; the range check in
         * onTransact and its default branch both rely on that.
         */
        static final int TRANSACTION_toSendBroadCast = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_reguser = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_regcode = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getpwd = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Attaching under the descriptor lets queryLocalInterface in asInterface find this
            // object when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when in the same process, else a proxy that transacts with it. */
        public static IJNI_AIDL asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IJNI_AIDL) {
                return (IJNI_AIDL) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor and is answered before any token
            // check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the five go to Binder's default handling.
            if (code < TRANSACTION_toSendBroadCast || code > TRANSACTION_getpwd) {
                return super.onTransact(code, data, reply, flags);
            }
            // Every call in range begins with the token and then the phone, so the phone is read
            // once, before the switch.
            data.enforceInterface(DESCRIPTOR);
            long phone = data.readLong();
            switch (code) {
                case TRANSACTION_toSendBroadCast: toSendBroadCast(phone, data.readInt(), data.readString()); break;
                case TRANSACTION_reguser: reguser(phone, data.readString()); break;
                case TRANSACTION_regcode: regcode(phone); break;
                case TRANSACTION_login: login(phone, data.readString()); break;
                // Only TRANSACTION_getpwd can reach the default branch, since the range check has
                // already ruled out every other code.
                default: getpwd(phone); break;
            }
            // This status is what lets Proxy.call's readException return normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IJNI_AIDL {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the header shared by all five calls, in the order onTransact reads it.
             */
            private Parcel start(long phone) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeLong(phone);
                return data;
            }

            /**
             * call recycles both parcels in its finally block, so a caller must not touch data
             * after passing it here.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void toSendBroadCast(long phone, int cmd, String resultString) throws RemoteException {
                Parcel data = start(phone);
                // After the phone, the order is the int and then the string, matching what
                // onTransact reads for this code.
                data.writeInt(cmd);
                data.writeString(resultString);
                call(TRANSACTION_toSendBroadCast, data);
            }

            @Override
            public void reguser(long phone, String code) throws RemoteException {
                Parcel data = start(phone);
                data.writeString(code);
                call(TRANSACTION_reguser, data);
            }

            @Override
            public void regcode(long phone) throws RemoteException {
                call(TRANSACTION_regcode, start(phone));
            }

            @Override
            public void login(long phone, String pwd) throws RemoteException {
                Parcel data = start(phone);
                data.writeString(pwd);
                call(TRANSACTION_login, data);
            }

            @Override
            public void getpwd(long phone) throws RemoteException {
                call(TRANSACTION_getpwd, start(phone));
            }
        }
    }
}
