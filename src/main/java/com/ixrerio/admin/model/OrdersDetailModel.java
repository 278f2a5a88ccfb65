/*
 * Holds the full view of one order as Gson reads it from JSON: amounts, dates, delivery address,
 * customer contact and store, plus nested lists of line items, free items and status entries.
 * Almost every scalar, amounts and ids included, is kept as the string sent, so arithmetic or
 * numeric comparison needs parsing first, and a null field means the key was absent. The nested
 * types are non-static inner classes marked Serializable, so each one carries a hidden reference
 * to its enclosing OrdersDetailModel, and Java serialization writes that reference along with it.
 * Every toString builds a one-line dump, and the lists print through their elements' own toString.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OrdersDetailModel implements Serializable {

    @SerializedName("order_id")
    public String order_id;

    @SerializedName("order_number")
    public String order_number;

    @SerializedName("total_amount")
    public String total_amount;

    @SerializedName("date")
    public String date;

    @SerializedName("bypass_date_time")
    public String bypass_date_time;

    @SerializedName("time")
    public String time;

    @SerializedName("placed_date")
    public String placed_date;

    @SerializedName("placed_time")
    public String placed_time;

    @SerializedName("coupon_discount")
    public String coupon_discount;

    @SerializedName("coupon_code")
    public String coupon_code;

    @SerializedName("tax_price")
    public String tax_price;

    @SerializedName("comment")
    public String comment;

    /**
     * The JSON key promotion_item, in the singular, is read into promotionItems, which is one
     * string rather than a list.
     */
    @SerializedName("promotion_item")
    public String promotionItems;

    @SerializedName("service_amount")
    public String service_amount;

    @SerializedName("delivery_amount")
    public String delivery_amount;

    @SerializedName("tip")
    public String tip;

    @SerializedName("order_type")
    public String order_type;

    @SerializedName("name_on_bell")
    public String name_on_bell;

    @SerializedName("city")
    public String city;

    @SerializedName("address")
    public String address;

    @SerializedName("zipcode")
    public String zipcode;

    @SerializedName("state")
    public String state;

    /**
     * A plain string from key OrderStatus. Java keeps this field apart from the inner class of the
     * same name because fields and types live in separate namespaces.
     */
    @SerializedName("OrderStatus")
    public String OrderStatus;

    @SerializedName("store_id")
    public String store_id;

    @SerializedName("store_name")
    public String store_name;

    /**
     * The order's line items; each MenuItem holds its own add-on, preference and offered-item
     * lists, and any of these lists is null when its key is missing.
     */
    @SerializedName("items")
    public ArrayList<MenuItem> items;

    @SerializedName("discount")
    public String discount;

    @SerializedName("subtotal")
    public String subtotal;

    /**
     * Held as text rather than as a boolean, so a test needs a string comparison against whatever
     * the server sends.
     */
    @SerializedName("is_pre_order")
    public String is_pre_order;

    @SerializedName("user_email")
    public String user_email;

    @SerializedName("user_phone")
    public String user_phone;

    @SerializedName("currency")
    public String currency;

    /**
     * Free items are printed by toString and serialized with this object, so FreeItemsModel must
     * be Serializable whenever the list holds elements.
     */
    @SerializedName("freeItem")
    public ArrayList<FreeItemsModel> freeItemsModels;

    /**
     * A list of id and name entries of the inner OrderStatus type, separate from the single
     * OrderStatus string above.
     */
    @SerializedName("order_status")
    public ArrayList<OrderStatus> order_status;

    @SerializedName("payment_status")
    public String paymentStatus;

    /**
     * A boxed Boolean, unlike the primitive flags in the other models, so it is null when the JSON
     * omits unreadorder; unboxing it in a condition then throws NullPointerException.
     */
    @SerializedName("unreadorder")
    public Boolean unreadOrder;

    /**
     * One ordered line: quantity and total_item_price are strings, and toString lists every field
     * except comment.
     */
    public class MenuItem implements Serializable
    {
        @SerializedName("item_id")
        public String item_id;

        @SerializedName("order_item_id")
        public String order_item_id;

        @SerializedName("item_name")
        public String item_name;

        @SerializedName("quantity")
        public String quantity;

        @SerializedName("total_item_price")
        public String total_item_price;

        @SerializedName("size_id")
        public String size_id;

        @SerializedName("size_name")
        public String size_name;

        @SerializedName("subAddons")
        public ArrayList<SubAddons> subAddons;

        @SerializedName("subpreferences")
        public ArrayList<SubPreferences> subpreferences;

        /**
         * Items attached through an offer, read from key OfferedItem.
         */
        @SerializedName("OfferedItem")
        public ArrayList<OfferedItems> offeredItemses;

        @SerializedName("comment")
        public String comment;

        @Override
        public String toString() {
            return "MenuItem{" +
                    "item_id='" + item_id + '\'' +
                    ", order_item_id='" + order_item_id + '\'' +
                    ", item_name='" + item_name + '\'' +
                    ", quantity='" + quantity + '\'' +
                    ", total_item_price='" + total_item_price + '\'' +
                    ", size_id='" + size_id + '\'' +
                    ", size_name='" + size_name + '\'' +
                    ", subAddons=" + subAddons +
                    ", subpreferences=" + subpreferences +
                    ", offeredItemses=" + offeredItemses +
                    '}';
        }
    }

    /**
     * An add-on chosen for a line item, with its quantity kept as text.
     */
    public class SubAddons implements Serializable
    {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("quantity")
        public String quantity;

        @Override
        public String toString() {
            return "SubAddons{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", quantity='" + quantity + '\'' +
                    '}';
        }
    }

    /**
     * A preference chosen for a line item; its name comes from key subpreference_name rather than
     * from name.
     */
    public class SubPreferences implements Serializable
    {
        @SerializedName("id")
        public String id;

        @SerializedName("subpreference_name")
        public String subpreference_name;

        @SerializedName("quantity")
        public String quantity;

        @Override
        public String toString() {
            return "SubPreferences{" +
                    "id='" + id + '\'' +
                    ", subpreference_name='" + subpreference_name + '\'' +
                    ", quantity='" + quantity + '\'' +
                    '}';
        }
    }

    /**
     * An item granted through an offer, identified by offered_item_id, with its quantity kept as
     * text.
     */
    public class OfferedItems implements Serializable
    {
        @SerializedName("offered_item_id")
        public String offered_item_id;

        @SerializedName("name")
        public String name;

        @SerializedName("quantity")
        public String quantity;

        @Override
        public String toString() {
            return "OfferedItems{" +
                    "offered_item_id='" + offered_item_id + '\'' +
                    ", name='" + name + '\'' +
                    ", quantity='" + quantity + '\'' +
                    '}';
        }
    }

    /**
     * One status entry as an id and name, both strings.
     */
    public class OrderStatus implements Serializable
    {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @Override
        public String toString() {
            return "OrderStatus{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Lists every field, starting with unreadOrder, is_pre_order and bypass_date_time instead of
     * following declaration order. A null string prints as null inside quotes, and the lists
     * expand through their elements' toString.
     */
    @Override
    public String toString() {
        return "OrdersDetailModel{" +
                "unreadOrder=" + unreadOrder +
                ", is_pre_order='" + is_pre_order + '\'' +
                ", bypass_date_time='" + bypass_date_time + '\'' +
                ", order_id='" + order_id + '\'' +
                ", order_number='" + order_number + '\'' +
                ", total_amount='" + total_amount + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", placed_date='" + placed_date + '\'' +
                ", placed_time='" + placed_time + '\'' +
                ", coupon_discount='" + coupon_discount + '\'' +
                ", coupon_code='" + coupon_code + '\'' +
                ", tax_price='" + tax_price + '\'' +
                ", comment='" + comment + '\'' +
                ", promotionItems='" + promotionItems + '\'' +
                ", service_amount='" + service_amount + '\'' +
                ", delivery_amount='" + delivery_amount + '\'' +
                ", tip='" + tip + '\'' +
                ", order_type='" + order_type + '\'' +
                ", name_on_bell='" + name_on_bell + '\'' +
                ", city='" + city + '\'' +
                ", address='" + address + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", state='" + state + '\'' +
                ", OrderStatus='" + OrderStatus + '\'' +
                ", store_id='" + store_id + '\'' +
                ", store_name='" + store_name + '\'' +
                ", items=" + items +
                ", discount='" + discount + '\'' +
                ", subtotal='" + subtotal + '\'' +
                ", user_email='" + user_email + '\'' +
                ", user_phone='" + user_phone + '\'' +
                ", currency='" + currency + '\'' +
                ", freeItemsModels=" + freeItemsModels +
                ", order_status=" + order_status +
                ", paymentStatus='" + paymentStatus + '\'' +
                '}';
    }
}
