/*
 * Two-button dialog callback; StoreInfoFragment passes one whose positive and negative handlers
 * both do nothing.
 */
package com.ixrerio.admin.interfaces;

public interface DialogClickInterface {
    void onPositiveClick();

    void onNegativeClick();
}
