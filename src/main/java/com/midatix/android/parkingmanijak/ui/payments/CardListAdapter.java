/*
 * Shows a list of payment cards, each row with its mask and expiry date, and lets the user pick at
 * most one. The selection lives in the adapter's selectedItem, which every row holder shares. A
 * tap toggles it and reports the new choice, or null, to the listener, and bind highlights the row
 * whose token matches. Rows show a new highlight when they are next bound.
 */
package com.midatix.android.parkingmanijak.ui.payments;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midatix.android.parkingmanijak.R;
import com.midatix.android.parkingmanijak.payment2.PaymentCard;

import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PaymentCard> items;
    private OnCardSelectedListener listener;
    /**
     * The chosen card, or null for none; rows match it by token rather than by object identity.
     */
    private PaymentCard selectedItem;

    class CardViewHolder extends RecyclerView.ViewHolder {
        private PaymentCard card;
        private TextView maskView;
        private TextView expiryView;
        private View rootView;

        CardViewHolder(View itemView) {
            super(itemView);
            maskView = itemView.findViewById(R.id.text_view_card_mask);
            expiryView = itemView.findViewById(R.id.text_view_expiration);
            rootView = itemView;
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            // Tapping the card that is already selected clears the selection and reports null; any
            // other tap selects this card and replaces an earlier choice.
            if (selectedItem != null && card.getToken().equals(selectedItem.getToken())) {
                selectedItem = null;
                listener.onCardSelected(null);
            } else {
                selectedItem = card;
                listener.onCardSelected(card);
            }
        }

        public void bind(PaymentCard item) {
            // Stored so that a later click on this recycled holder acts on the card it now shows.
            card = item;
            // highlight the selected item
            if (selectedItem != null && card.getToken().equals(selectedItem.getToken())) {
                rootView.setBackgroundResource(R.color.colorPrimary);
            } else {
                rootView.setBackgroundColor(Color.TRANSPARENT);
            }
            maskView.setText(card.getCardMask());
            expiryView.setText(card.getExpirationDate());
        }
    }

    public interface OnCardSelectedListener {
        void onCardSelected(PaymentCard card);
    }

    public CardListAdapter(List<PaymentCard> cardList, OnCardSelectedListener listener) {
        this.items = cardList;
        this.listener = listener;
        this.selectedItem = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CardViewHolder(inflater.inflate(R.layout.list_item_bank_card, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses view type 0, so the cast to CardViewHolder in onBindViewHolder always
        // matches what onCreateViewHolder returns.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaymentCard item = items.get(position);
        CardViewHolder cardHolder = (CardViewHolder) holder;
        cardHolder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
