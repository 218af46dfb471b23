/*
 * Binder interface for delivering a result code and an optional Bundle across processes. Stub is
 * the receiving side: it registers itself under the descriptor string and unpacks transaction 1
 * into send. asInterface gives callers the Stub itself when the binder lives in their process, and
 * otherwise wraps it in Proxy. Proxy writes the same layout, an interface token, the code, a
 * presence flag and then the Bundle, and sends it one-way, so send returns without waiting for the
 * receiver.
 */
package result.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void send(int resultCode, Bundle resultData);

    abstract class Stub extends Binder implements IResultReceiver {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object
            // when caller and receiver share a process.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (local != null && local instanceof IResultReceiver) {
                return (IResultReceiver) local;
            }
            // A binder from another process gets a Proxy that turns each send into a transaction.
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    // The flag int comes before the Bundle: 0 means null, and any other value
                    // means a Bundle follows.
                    send(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                // Answers a query for the interface descriptor by writing it into reply.
                case 1598968902:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IResultReceiver {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            // Writes the call in the layout that Stub.onTransact reads
            @Override
            public void send(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With FLAG_ONEWAY no reply parcel is passed and the call does not block until
                    // the receiver's send finishes.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // The receiving side is gone; the result is dropped
                } finally {
                    // The parcel is recycled on every path, including after a RemoteException.
                    data.recycle();
                }
            }
        }
    }
}
