/*
 * Registers handlers on a StubServer for reading and changing a store's info and notification
 * settings, for listing alarm times, and for an open printer test call that needs no sign-in.
 * Reads go through stub.store, which only yields stores in the signed-in account's list, and
 * writes also need the store's isConfigurationAllow flag. A write checks every field first and
 * answers response 0 with the first problem, so a rejected request changes nothing. Accepted
 * changes go into the shared in-memory data that later calls read, and notification delays are
 * also copied onto the store as pick_up_delay and delivery_delay.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The stand-in's store info and settings calls: getStoresInfo, updateStoresInfo, getNotificationDetail, updateNotificationDetail, getAlarmTime, services/getPrintData. */
final class StoreSettingCalls {

    /** The store fields the Store Info screen edits; id, merchant and the is*Allow flags stay the server's. */
    private static final String[] STORE_FIELDS = {"store_name", "notification_email", "phone", "address", "display_fax", "city", "state", "zipcode"};
    private static final String[] SWITCHES = {"order_notification", "show_in_notification", "add_alarm", "sound", "badge_app", "online_order_allow"};

    private StoreSettingCalls() {
    }

    static void register(StubServer stub) {
        stub.on("getStoresInfo", request -> {
            JsonObject store = stub.store(request, request.qInt("store_id", 0));
            return store == null ? StubServer.result(0, "Unknown store.") : with(StubServer.result(1, ""), "store", store);
        });
        stub.on("updateStoresInfo", request -> {
            JsonObject store = configurable(stub, request);
            String problem = store == null ? "You may not change this store." : empty(request, STORE_FIELDS);
            if (problem == null && !request.b("notification_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                problem = "Enter a valid email.";
            }
            if (problem != null) {
                return StubServer.result(0, problem);
            }
            for (String field : STORE_FIELDS) {
                store.addProperty(field, request.b(field).trim());
            }
            return with(StubServer.result(1, "Store info updated."), "store", store);
        });
        stub.on("getNotificationDetail", request -> {
            JsonObject store = stub.store(request, request.qInt("store_id", 0));
            return store == null ? StubServer.result(0, "Unknown store.") : with(StubServer.result(1, ""), "Notifications", store.get("notifications"));
        });
        stub.on("updateNotificationDetail", request -> updateNotifications(stub, request));
        stub.on("getAlarmTime", request -> with(StubServer.result(1, ""), "Alarm", stub.data.get("alarm_times")));
        stub.open("services/getPrintData", request -> {
            for (JsonElement element : stub.data.getAsJsonArray("stores")) {
                JsonObject printer = element.getAsJsonObject().getAsJsonObject("printer");
                if (printer != null && printer.get("store_url").getAsString().equals(request.q("store_url"))
                        && printer.get("user_id").getAsString().equals(request.q("user_id"))
                        && printer.get("user_pw").getAsString().equals(request.q("user_pw"))) {
                    printer.addProperty("test_prints", printer.get("test_prints").getAsInt() + 1);
                    return StubServer.result(1, "A test page was sent to the printer.");
                }
            }
            return StubServer.result(0, "The printer's address, user or password is wrong.");
        });
    }

    private static JsonObject updateNotifications(StubServer stub, StubServer.Request request) {
        JsonObject store = configurable(stub, request);
        if (store == null) {
            return StubServer.result(0, "You may not change this store.");
        }
        String problem = empty(request, SWITCHES);
        int alarm = request.body.has("alarm_time_id") ? request.body.get("alarm_time_id").getAsInt() : 0;
        if (problem == null && (alarm != 0 || Boolean.parseBoolean(request.b("add_alarm")))
                && StubServer.find(stub.data.getAsJsonArray("alarm_times"), "id", alarm) == null) {
            problem = "Choose an alarm time.";
        }
        for (String delay : new String[]{"pickup_delay", "delivery_delay"}) {
            if (problem == null && request.b(delay) != null && !request.b(delay).matches("[1-9][0-9]{0,2}")) {
                problem = "A delay is a number of minutes.";
            }
        }
        if (problem != null) {
            return StubServer.result(0, problem);
        }
        JsonObject notifications = store.getAsJsonObject("notifications");
        for (String field : SWITCHES) {
            notifications.addProperty(field, Boolean.parseBoolean(request.b(field)));
        }
        notifications.addProperty("alarm_time_id", alarm);
        // The delays are the store's, which the order screens read as pick_up_delay / delivery_delay.
        if (request.b("pickup_delay") != null) {
            notifications.addProperty("pickup_delay", request.b("pickup_delay"));
            store.addProperty("pick_up_delay", request.b("pickup_delay"));
        }
        if (request.b("delivery_delay") != null) {
            notifications.addProperty("delivery_delay", request.b("delivery_delay"));
            store.addProperty("delivery_delay", request.b("delivery_delay"));
        }
        return StubServer.result(1, "Settings saved.");
    }

    /** The body's store (key store_id), if the account manages it and may configure it. */
    private static JsonObject configurable(StubServer stub, StubServer.Request request) {
        JsonObject store = stub.store(request, request.body.has("store_id") ? request.body.get("store_id").getAsInt() : 0);
        return store != null && store.get("isConfigurationAllow").getAsBoolean() ? store : null;
    }

    /** A message naming the first of the body's fields that is missing or blank, or null. */
    private static String empty(StubServer.Request request, String[] fields) {
        for (String field : fields) {
            if (request.b(field) == null || request.b(field).trim().isEmpty()) {
                return "Missing " + field + ".";
            }
        }
        return null;
    }

    private static JsonObject with(JsonObject result, String key, JsonElement value) {
        result.add(key, value);
        return result;
    }
}
