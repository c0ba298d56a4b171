/*
 * Opens the recharge screen against the local API server with a stored user id, waits until the
 * fetched packs are laid out, then checks each row's texts and what tapping Buy does for each kind
 * of pack. When a pack offers several payment options the choice goes through a list dialog; the
 * outcome of each purchase is read from the alert it ends in. The offline case checks that both
 * buying and loading the list stop at the no-connection alert.
 */
package com.apps.just4laughs;

import static com.apps.just4laughs.TestSupport.alertMessage;
import static com.apps.just4laughs.TestSupport.waitFor;
import static com.apps.just4laughs.TestSupport.waitForAlert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.activities.RechargeActivity;
import com.apps.just4laughs.utils.AppSharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;

/**
 * The recharge screen with the packs of the API stand-in: Starter (several payment options),
 * Gateway (cashfree alone) and Monthly (a store subscription), on a screen tall enough for all three.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RechargeTest {
    private ApiServer server;
    private RechargeActivity recharge;
    private RecyclerView packs;

    @Before
    public void openRecharge() throws Exception {
        server = TestSupport.startServer();
        // getPacks and requestTransactionId answer 400 to an empty user id, so one must be stored
        // before the screen asks for packs.
        AppSharedPrefs.getInstance().setUserId("4f1c2a9e-user");
        recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        packs = recharge.findViewById(R.id.recharge_pack_list);
        // Packs come back over HTTP and are bound on the main thread, so waitFor keeps idling the
        // main looper until all three rows exist.
        waitFor(() -> packs.getChildCount() == 3);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads a row by child index, which matches the pack's position only because every row is laid
     * out without scrolling.
     */
    private String text(int position, int id) {
        return ((TextView) packs.getChildAt(position).findViewById(id)).getText().toString();
    }

    private void buy(int position) {
        packs.getChildAt(position).findViewById(R.id.recycler_rechargeItemsBtn_buyNow).performClick();
    }

    @Test
    public void theServersPacksAreListed() {
        assertEquals("Starter", text(0, R.id.recycler_rechargeItemsTv_packTitle));
        assertEquals("$0.99", text(0, R.id.recycler_rechargeItemsTv_price));
        assertEquals("10 calls", text(0, R.id.recycler_rechargeItemsTv_priceType));
        assertEquals("Valid for 7 days", text(0, R.id.recycler_rechargeItemsTv_packValidity));
        assertEquals("VIP", text(0, R.id.recycler_rechargeItemsTv_discount));
        // The second pack has no discount label, so its view is hidden rather than left empty.
        assertEquals(View.GONE, packs.getChildAt(1).findViewById(R.id.recycler_rechargeItemsTv_discount).getVisibility());
        assertEquals("Monthly", text(2, R.id.recycler_rechargeItemsTv_packTitle));
    }

    @Test
    public void severalPaymentOptionsAreOfferedAndTheChoiceIsPaid() throws Exception {
        buy(0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem(1) picks the second listed option, googlepay.
        assertArrayEquals(new CharSequence[]{"cashfree", "googlepay"}, shadowOf(options).getItems());
        shadowOf(options).clickOnItem(1);
        waitForAlert();
        assertEquals("Payment starter_pack did not go through", alertMessage());
    }

    @Test
    public void theGatewayPaysTheTransactionTheServerIssued() throws Exception {
        buy(1);
        waitForAlert();
        // The server builds the id from TXN-, the pack id, a counter kept per server and the first
        // eight characters of the user id: "4f1c2a9e-user" gives "4f1c2a9e". The counter is why
        // the middle part is matched as any run of digits.
        assertTrue(alertMessage(), alertMessage().matches("Payment TXN-p2-\\d+-4f1c2a9e did not go through"));
    }

    @Test
    public void otherPackTypesAreBoughtFromTheStore() throws Exception {
        buy(2);
        waitForAlert();
        assertEquals("Payment monthly_sub did not go through", alertMessage());
    }

    @Test
    public void withNoConnectionNothingIsListedOrBought() {
        TestSupport.goOffline();
        buy(0);
        // No wait is needed: the alert is already showing when the click returns, so it comes from
        // the connection check and not from a reply.
        assertEquals(recharge.getString(R.string.no_internet_connection), alertMessage());
        // Clearing the latest dialog makes the next read come from the new screen, not from the
        // alert left by the buy attempt.
        ShadowAlertDialog.reset();
        RechargeActivity offline = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // Runs what the new screen posted during setup so that its alert is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(recharge.getString(R.string.no_internet_connection), alertMessage());
        // With no connection the pack list never gets an adapter.
        assertNull(((RecyclerView) offline.findViewById(R.id.recharge_pack_list)).getAdapter());
    }
}
