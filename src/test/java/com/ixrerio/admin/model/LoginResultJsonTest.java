/*
 * Parses a fixed sign-in reply with a default Gson and checks that JSON names differing from Java
 * field names still map, such as is_newsletter to is_news_check and the nested store to
 * storeResponseModel with merchant_id as merchantId.
 */
package com.ixrerio.admin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** The sign-in reply as ApiInterface's Gson converter reads it. */
public class LoginResultJsonTest {

    @Test
    public void loginReplyMapsSerializedNamesAndNestedStore() {
        String json = "{\"response\":1,\"message\":\"ok\",\"id\":\"7\",\"name\":\"Ann\",\"lname\":\"Lee\","
                + "\"AuthToken\":\"tok\",\"is_newsletter\":true,"
                + "\"store\":{\"store_id\":3,\"merchant_id\":\"M9\",\"store_name\":\"Main\",\"isOrderAllow\":true}}";
        // A plain Gson with no settings, so only LoginResult's own field names and annotations
        // decide the mapping.
        LoginResult result = new Gson().fromJson(json, LoginResult.class);

        assertEquals(1, result.response);
        assertEquals("tok", result.AuthToken);
        assertTrue(result.is_news_check);
        assertEquals(3, result.storeResponseModel.store_id);
        assertEquals("M9", result.storeResponseModel.merchantId);
        assertTrue(result.storeResponseModel.isOrderAllow);
    }
}
