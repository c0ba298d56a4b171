/*
 * Shows one card per recharge pack and starts a purchase from the card's Buy Now button. Each
 * card's colours, background and badge image come from AppHelper.getPackTheme for its position,
 * while its text comes from the Packs entry at that position. Buy Now first checks for a
 * connection and logs an analytics event through RechargeActivity's Firebase instance. It then
 * hands the pack to RechargeActivity: a "pack" with several payment options opens a choice sheet,
 * a single "cashfree" option requests a transaction id, and a single "googlepay" option or any
 * other pack type goes to billing verification.
 */
package com.apps.just4laughs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.RechargeActivity;
import com.apps.just4laughs.models.PackDesignModel;
import com.apps.just4laughs.models.Packs;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;

import java.util.HashMap;
import java.util.List;

public class RechargePackAdapter extends RecyclerView.Adapter<RechargePackAdapter.ViewHolder> {

    List<Packs> packsList;
    HashMap<String, String> productPrices;
    private Context mContext;
    private String TAG="RechargePackAdapter::";
    private DebugLogManager logManager;


    public RechargePackAdapter(Context context) {
        mContext = context;
    }

    public RechargePackAdapter(Context context, List<Packs> packsArrayLists, HashMap<String, String> prices) {
        mContext = context;
        packsList = packsArrayLists;
        productPrices = prices;

    }

    @Override
    public RechargePackAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_recharge_items, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RechargePackAdapter.ViewHolder holder, final int position) {

        // The theme depends only on the row position, not on the pack, so reordering packsList
        // changes which pack gets which look.
        PackDesignModel packDesignModel=AppHelper.getInstance().getPackTheme(position);
        holder.uiTv_title.setTextColor(packDesignModel.getColorCode());
        holder.uiTv_packPriceType.setTextColor(packDesignModel.getColorCode());
        holder.uiTv_packPrice.setTextColor(packDesignModel.getColorCode());
        holder.uiRl_container.setBackgroundResource(packDesignModel.getBackImg());
        holder.uiTv_discount.setBackgroundResource(packDesignModel.getOfferImg());
        holder.uiBtn_buyNow.setBackground(AppHelper.getInstance().setRoundedBackGround(packDesignModel.getColorCode()));

        Packs packs=null;

        if (packsList != null && packsList.size() > 0) {
             packs = packsList.get(position);
            // The badge is shown only when it equals "VIP" ignoring case, for example "vip"; any
            // other badge, or none, hides the label.
            if(packs.getBadge()!=null&&!packs.getBadge().isEmpty()&&packs.getBadge().equalsIgnoreCase("VIP")){
                holder.uiTv_discount.setVisibility(View.VISIBLE);
                holder.uiTv_discount.setText(packs.getBadge());
            }else{
                holder.uiTv_discount.setVisibility(View.GONE);
            }
            holder.uiTv_title.setText(packs.getName());
            // Only the English text of the price and info labels is shown.
            holder.uiTv_packPrice.setText(packs.getPrice_label().getEn());
            holder.uiTv_packPriceType.setText(packs.getInfo_label().getEn());
            holder.uiTv_packValidity.setText(packs.getDescription());

        }
        // An anonymous listener can only capture effectively final locals, and packs is reassigned
        // above, so this copy is what the listener reads.
        Packs finalPack = packs;
        holder.uiBtn_buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.getInstance().isInternetOn()) {
                    // The pack name is part of the event name, so each pack is logged under its
                    // own event name.
                    RechargeActivity.getInstance().mFirebaseAnalytics.logEvent("packs_buy_now_clicked :"+finalPack.getName(),null);
                    if (finalPack.getPackType().equalsIgnoreCase("pack")) {
                        // With more than one option, the user picks from a bottom sheet. With
                        // exactly one option, its name, compared ignoring case, picks the flow,
                        // and any other name does nothing.
                        if (finalPack.getPaymentOptions().size() > 1) {
                            RechargeActivity.getInstance().initBottomPaymentOptions(finalPack);
                        } else {
                            if (finalPack.getPaymentOptions().get(0).equalsIgnoreCase("cashfree")) {
                                RechargeActivity.getInstance().callRequestTransactionId(finalPack, "cashfree");
                            } else if (finalPack.getPaymentOptions().get(0).equalsIgnoreCase("googlepay")) {
                                // position is the one captured when the card was bound, so this
                                // passes the same Packs entry as finalPack whenever the list was
                                // non-empty at bind time.
                                RechargeActivity.getInstance().verifyBillingList(packsList.get(position));
                            }
                        }
                    } else {
                        // Any pack type other than "pack", compared ignoring case, skips the
                        // payment-option check and goes straight to billing verification.
                        RechargeActivity.getInstance().verifyBillingList(packsList.get(position));
                    }
                } else {
                    // Offline taps show an alert dialog instead of starting a purchase, and no
                    // analytics event is logged.
                    AppHelper.getInstance().showAlertDialog(mContext, mContext.getString(R.string.no_internet_connection));
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return packsList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView uiTv_packPriceType, uiTv_packPrice, uiTv_title, uiTv_discount, uiBtn_buyNow, uiTv_packValidity;
        RelativeLayout uiRl_container;

        ViewHolder(View view) {
            super(view);

            uiTv_title = view.findViewById(R.id.recycler_rechargeItemsTv_packTitle);
            uiTv_packValidity = view.findViewById(R.id.recycler_rechargeItemsTv_packValidity);
            uiTv_packPriceType = view.findViewById(R.id.recycler_rechargeItemsTv_priceType);
            uiTv_packPrice = view.findViewById(R.id.recycler_rechargeItemsTv_price);


            uiBtn_buyNow = view.findViewById(R.id.recycler_rechargeItemsBtn_buyNow);
            uiTv_discount = view.findViewById(R.id.recycler_rechargeItemsTv_discount);

            uiRl_container = view.findViewById(R.id.recycler_rechargeItemsRelLay_container);


        }

    }
}
