/*
 * Gson-mapped saved card with its id, expiry date, masked number and token. Equality and hash use
 * only cardId and token, so two entries that differ only in mask or expiry count as the same card
 * in sets and list lookups.
 */
package com.midatix.android.parkingmanijak.payment2;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class PaymentCard {

    @SerializedName("card_id")
    private String cardId;
    @SerializedName("expiration_date")
    private String expirationDate;
    @SerializedName("card_mask")
    private String cardMask;
    @SerializedName("token")
    private String token;

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardMask() {
        return cardMask;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof PaymentCard)) return false;

        PaymentCard other = (PaymentCard) obj;
        // The id and token must both match; expiry date and mask are ignored.
        if (other.getCardId().equals(cardId) && other.getToken().equals(token)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hash over the same two fields keeps hashCode consistent with equals.
        return Objects.hash(cardId, token);
    }
}
