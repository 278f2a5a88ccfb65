package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/** The stand-in's sign-in, password reset, sign-out, store list and dashboard calls. */
final class AccountCalls {

    private AccountCalls() {
    }

    static void register(StubServer stub) {
        stub.open("login", request -> login(stub, request));
        stub.open("forgotPassword", request -> {
            JsonObject account = account(stub, request.b("email"));
            if (account == null) {
                return StubServer.result(0, "No account is registered with this email.");
            }
            account.addProperty("password_reset_requested", true);
            return StubServer.result(1, "A link to reset your password has been sent to " + request.b("email") + ".");
        });
        stub.on("logOut", request -> {
            stub.sessions.remove(request.headers.get("authtoken"));
            return StubServer.result(1, "You have been signed out.");
        });
        stub.on("getStoresList", request -> {
            JsonArray stores = new JsonArray();
            for (JsonElement id : request.account.getAsJsonArray("stores")) {
                stores.add(StubServer.find(stub.data.getAsJsonArray("stores"), "id", id.getAsInt()));
            }
            JsonObject result = StubServer.result(1, "");
            result.add("stores", stores);
            return result;
        });
        stub.on("storeDashboard", request -> dashboard(stub, request));
    }

    private static JsonObject account(StubServer stub, String email) {
        for (JsonElement element : stub.data.getAsJsonArray("accounts")) {
            if (element.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(String.valueOf(email).trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject login(StubServer stub, StubServer.Request request) {
        JsonObject account = account(stub, request.b("email"));
        if (account == null || !account.get("password").getAsString().equals(request.b("password"))) {
            return StubServer.result(0, "Invalid email or password.");
        }
        String authToken = UUID.randomUUID().toString();
        String id = account.get("id").getAsString();
        stub.sessions.put(authToken, id);
        account.addProperty("device_token", request.b("device_token"));
        JsonObject result = StubServer.result(1, "Signed in.");
        for (String field : new String[]{"id", "name", "lname", "email", "phone"}) {
            result.add(field, account.get(field));
        }
        result.addProperty("token", id);
        result.addProperty("AuthToken", authToken);
        result.add("store", StubServer.find(stub.data.getAsJsonArray("stores"), "id", account.getAsJsonArray("stores").get(0).getAsInt()));
        return result;
    }

    /** Today's figures of one store, worked out from its orders and bookings. */
    private static JsonObject dashboard(StubServer stub, StubServer.Request request) {
        JsonObject store = stub.store(request, request.qInt("store_id", 0));
        if (store == null) {
            return StubServer.result(0, "Unknown store.");
        }
        int todayOrders = 0, pendingOrder = 0, preOrder = 0, todayBookings = 0, pendingBookings = 0;
        boolean unread = false;
        for (JsonElement element : stub.data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("store_id").getAsInt() != store.get("id").getAsInt()) {
                continue;
            }
            todayOrders += order.get("day").getAsInt() == 0 ? 1 : 0;
            pendingOrder += "Pending".equals(order.get("OrderStatus").getAsString()) ? 1 : 0;
            preOrder += "1".equals(order.get("is_pre_order").getAsString()) ? 1 : 0;
            unread |= "0".equals(order.get("is_read").getAsString());
        }
        for (JsonElement element : stub.data.getAsJsonArray("reservations")) {
            JsonObject booking = element.getAsJsonObject();
            if (booking.get("store_id").getAsInt() == store.get("id").getAsInt()) {
                todayBookings += booking.get("day").getAsInt() == 0 ? 1 : 0;
                pendingBookings += "Pending".equals(booking.get("booking_status").getAsString()) ? 1 : 0;
            }
        }
        JsonObject result = StubServer.result(1, "");
        for (String flag : new String[]{"isReviewAllow", "isItemOffersAllow", "isOrderAllow", "isCouponAllow",
                "isBookingAllow", "isPromotionAllow", "isConfigurationAllow", "currency"}) {
            result.add(flag, store.get(flag));
        }
        result.add("Notifications", store.get("notifications"));
        result.addProperty("todayOrders", todayOrders);
        result.addProperty("pendingOrder", pendingOrder);
        result.addProperty("preOrder", preOrder);
        result.addProperty("todaybookingRequest", todayBookings);
        result.addProperty("pendingBookings", pendingBookings);
        result.addProperty("unreadorder", unread);
        result.addProperty("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
        result.addProperty("current_date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        return result;
    }
}
