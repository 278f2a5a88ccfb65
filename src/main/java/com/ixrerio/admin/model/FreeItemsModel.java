/*
 * Item name paired with a free value, with no JSON keys; toString prints both for logging.
 */
package com.ixrerio.admin.model;

public class FreeItemsModel {
    public String itemName;
    public String free;

    @Override
    public String toString() {
        return "FreeItemsModel{" + "itemName='" + itemName + '\'' + ", free='" + free + '\'' + '}';
    }
}
