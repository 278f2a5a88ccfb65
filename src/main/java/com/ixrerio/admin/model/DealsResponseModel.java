/*
 * One reply type shared by several deal lists: coupons, item offers, promo offers and an item
 * dropdown. Only the keys present in a given reply are filled, and the others stay null. The count
 * is read as a String.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DealsResponseModel extends BaseResult implements Serializable {

    @SerializedName("Coupons")
    public ArrayList<CouponsModel> couponsModels;

    @SerializedName("count")
    public String count;

    @SerializedName("itemOffers")
    public ArrayList<ExtendedOffersModel> extendedOffersModels;

    @SerializedName("promoOffers")
    public ArrayList<PromoOfferModel> promoOfferModels;

    @SerializedName("itemsdropdown")
    public ArrayList<PromoItems> promoItemses;
}
