/*
 * Loads the recharge packs for the stored user id from getPacks into a vertical list and offers
 * payment for each pack. initBottomPaymentOptions sends cashfree to callRequestTransactionId,
 * which pays with a transaction id from the server, and googlepay to verifyBillingList, which pays
 * with the pack's product id. Both paths pass through PaymentStandIn.pay and end in the shared
 * paymentResult callback, which logs a purchase event or shows a failure dialog. Every network
 * call is wrapped in the progress dialog, and a static instance lets code outside the activity
 * reach it.
 */
package com.apps.just4laughs.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.adapter.RechargePackAdapter;
import com.apps.just4laughs.models.Packs;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import payments.PaymentStandIn;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the recharge packs from the API server. Buy now pays for a pack through the payment
 * gateway, with a transaction id from the server, or through the store's billing.
 */
public class RechargeActivity extends AppCompatActivity {
    private String TAG = "RechargeActivity::";
    /**
     * Assigned in onCreate; it holds the most recently created RechargeActivity.
     */
    private static RechargeActivity instance;
    public FirebaseAnalytics mFirebaseAnalytics;
    private RecyclerView uiRv_packs;
    private ProgressDialogCustom progressDialogCustom;
    private DebugLogManager logManager;

    public static RechargeActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        instance = this;
        MyAppContext.setInstance("RechargeActivity", this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAppContext.getInstance());
        logManager = DebugLogManager.getInstance();
        progressDialogCustom = new ProgressDialogCustom(this);

        Toolbar uiToolbar = findViewById(R.id.rechargeToolbar);
        ((TextView) uiToolbar.findViewById(R.id.toolbarTitle)).setText(getString(R.string.recharge_title));
        uiToolbar.findViewById(R.id.toolbarBackImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        uiRv_packs = findViewById(R.id.recharge_pack_list);
        uiRv_packs.setLayoutManager(new LinearLayoutManager(this));

        // Without a connection no request is sent, and the list stays empty until the screen is
        // created again.
        if (AppHelper.getInstance().isInternetOn()) {
            callGetPacks();
        } else {
            AppHelper.getInstance().showAlertDialog(this, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Base body shared by every request here. Each call returns a new object, so the fields that
     * callers add never leak into another request.
     */
    private JsonObject userRequest() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", AppSharedPrefs.getInstance().getUserId());
        return jsonObject;
    }

    private void callGetPacks() {
        progressDialogCustom.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getPacks(userRequest()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialogCustom.dismiss();
                JsonObject resultObject = response.body();
                // A reply without packs, including the null body of a non-2xx response, shows the
                // generic error.
                if (resultObject != null && resultObject.has("packs")) {
                    // The TypeToken keeps the generic type List<Packs> at runtime, so Gson builds
                    // Packs objects rather than maps.
                    List<Packs> packs = new Gson().fromJson(resultObject.get("packs"), new TypeToken<List<Packs>>() {
                    }.getType());
                    // Each successful reply installs a new adapter, replacing any previous one.
                    uiRv_packs.setAdapter(new RechargePackAdapter(RechargeActivity.this, packs, new HashMap<String, String>()));
                } else {
                    AppHelper.getInstance().showAlertDialog(RechargeActivity.this, getString(R.string.error_generic));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialogCustom.dismiss();
                logManager.logsForDebugging(TAG, "getPacks failed: " + t.getMessage());
                AppHelper.getInstance().showAlertDialog(RechargeActivity.this, getString(R.string.error_generic));
            }
        });
    }

    /**
     * Lets the user choose how to pay for a pack that has several payment options.
     */
    public void initBottomPaymentOptions(final Packs pack) {
        // toArray(new String[0]) sizes the array to the list. The same array backs both the dialog
        // rows and the which index, so tapping row i picks option i.
        final String[] options = pack.getPaymentOptions().toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.choose_payment))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Names are matched ignoring case, so CashFree also goes here. A name
                        // matching neither branch does nothing when tapped.
                        if (options[which].equalsIgnoreCase("cashfree")) {
                            callRequestTransactionId(pack, "cashfree");
                        } else if (options[which].equalsIgnoreCase("googlepay")) {
                            verifyBillingList(pack);
                        }
                    }
                })
                .show();
    }

    /**
     * Asks the API server for a transaction id for this pack, then pays it through the gateway.
     */
    public void callRequestTransactionId(Packs pack, String paymentVendor) {
        progressDialogCustom.show();
        JsonObject jsonObject = userRequest();
        // Builds on the fresh object from userRequest with the pack id and the chosen vendor.
        jsonObject.addProperty("packId", pack.getId());
        jsonObject.addProperty("paymentVendor", paymentVendor);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.requestTransactionId(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialogCustom.dismiss();
                JsonObject resultObject = response.body();
                if (resultObject != null && resultObject.has("transactionId")) {
                    // The server's transactionId is passed as the reference for the payment;
                    // paymentResult receives the outcome.
                    PaymentStandIn.pay(resultObject.get("transactionId").getAsString(), paymentResult);
                } else {
                    AppHelper.getInstance().showAlertDialog(RechargeActivity.this, getString(R.string.error_generic));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialogCustom.dismiss();
                logManager.logsForDebugging(TAG, "requestTransactionId failed: " + t.getMessage());
                AppHelper.getInstance().showAlertDialog(RechargeActivity.this, getString(R.string.error_generic));
            }
        });
    }

    /**
     * Buys the pack's product through the store's billing.
     */
    public void verifyBillingList(Packs pack) {
        PaymentStandIn.pay(pack.getProductId(), paymentResult);
    }

    /**
     * One callback shared by both payment paths. reference is whatever PaymentStandIn passes back
     * with the outcome.
     */
    private final PaymentStandIn.Result paymentResult = new PaymentStandIn.Result() {
        @Override
        public void onResult(boolean paid, String reference) {
            if (paid) {
                // The reference becomes part of the event name itself; for example, abc123 gives
                // pack_purchased:abc123.
                mFirebaseAnalytics.logEvent("pack_purchased:" + reference, null);
            } else {
                // payment_failed is a format string that takes the reference as its argument.
                AppHelper.getInstance().showAlertDialog(RechargeActivity.this, getString(R.string.payment_failed, reference));
            }
        }
    };
}
