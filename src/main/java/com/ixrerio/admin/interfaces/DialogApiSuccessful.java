/*
 * Callback with a single no-argument hook, onApiSuccessful, for signalling that an API call
 * succeeded.
 */
package com.ixrerio.admin.interfaces;

public interface DialogApiSuccessful {
    void onApiSuccessful();
}
