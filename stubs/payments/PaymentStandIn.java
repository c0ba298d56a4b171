package payments;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the payment gateway and the store's billing, neither of which can be had here. It
 * takes a payment as they do, by its reference (a transaction id or a store product id), and
 * answers on the main thread, always unpaid: no money can move here.
 */
public final class PaymentStandIn {

    public interface Result {
        void onResult(boolean paid, String reference);
    }

    public static void pay(final String reference, final Result result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.onResult(false, reference);
            }
        });
    }
}
