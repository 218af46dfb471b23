/*
 * Parcelable wrapper that carries a result callback across processes as a binder. Writing it to a
 * parcel creates a ReceiverStub on first use and writes that binder, and the copy rebuilt from a
 * parcel holds an IResultReceiver for it. A send through that interface reaches ReceiverStub.send,
 * which calls onReceiveResult directly while handler is null and would otherwise post a
 * ReceiveRunnable.
 */
package result.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override
        public ResultReceiver[] newArray(int i) {
            return new ResultReceiver[i];
        }
    };
    /**
     * Final and null, so ReceiverStub.send calls onReceiveResult directly on the thread that
     * delivers the call.
     */
    final Handler handler = null;
    IResultReceiver receiver;

    /**
     * Empty hook; overriding it is how a subclass acts on a delivered result.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    ResultReceiver(Parcel in) {
        // A binder from the same process comes back as the original ReceiverStub, and one from
        // another process as a Proxy.
        this.receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Locking makes the lazy creation happen once, so every parcel written from this object
        // carries the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ReceiverStub();
            }
            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class ReceiverStub extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            Handler targetHandler = ResultReceiver.this.handler;
            if (targetHandler != null) {
                targetHandler.post(ResultReceiver.this.new ReceiveRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ReceiveRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ReceiveRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }
}
