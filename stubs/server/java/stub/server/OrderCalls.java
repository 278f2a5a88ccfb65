package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The stand-in's orders calls: orderList, searchOrder, orderDetail, updateOrderStatus, delayOrderTime.
 * A seeded order's "day" (offset from today) and "time" give its date; its "is_read" is "0" while
 * unread (as the dashboard reads it), while the app's rows take is_read "1" as unread (dot, count).
 */
final class OrderCalls {

    /** Status names by id 1-9, as the app's statusHashMap has them. */
    private static final String[] STATUSES = {"Pending", "In - Preparation", "Ready For Delivery", "On the way",
            "Delivered", "Ready for Pick up", "Picked Up", "Confirmed", "Order not processed"};
    private static final String[] AMOUNTS = {"tip", "tax_price", "discount", "coupon_discount", "delivery_amount", "service_amount"};

    private OrderCalls() {
    }

    static void register(StubServer stub) {
        // order_type "1" or "4": the orders of the days from start_date to end_date (epoch ms of GMT
        // midnights); "2": every pending order; "3": every pre-order.
        stub.on("orderList", request -> {
            String type = String.valueOf(request.q("order_type"));
            LocalDate from = day(request.q("start_date")), to = day(request.q("end_date"));
            if (type.equals("2") || type.equals("3")) {
                return page(stub, request, o -> type.equals("2") ? text(o, "OrderStatus").equals("Pending") : text(o, "is_pre_order").equals("1"));
            }
            if (!type.equals("1") && !type.equals("4")) {
                return StubServer.result(0, "Unknown order_type " + type + ".");
            }
            if (from == null || to == null) {
                return StubServer.result(0, "start_date and end_date are required.");
            }
            return page(stub, request, o -> !date(o).isBefore(from) && !date(o).isAfter(to));
        });
        // Filters by status id (0: any), type (empty: any), keyword (number, name or id), pre-orders
        // and, when start_date is not 0, by dates.
        stub.on("searchOrder", request -> {
            int status = request.qInt("order_statusid", 0);
            String type = request.q("order_type") == null ? "" : request.q("order_type");
            String keyword = request.q("keyword") == null ? "" : request.q("keyword").toLowerCase(Locale.ROOT);
            LocalDate from = day(request.q("start_date")), to = day(request.q("end_date"));
            if (status < 0 || status > STATUSES.length || !type.isEmpty() && kind(type) == null) {
                return StubServer.result(0, "Unknown order status or type.");
            }
            boolean preOrder = "true".equals(request.q("preorder")), dated = !"0".equals(request.q("start_date"));
            return page(stub, request, o -> (status == 0 || text(o, "OrderStatus").equals(STATUSES[status - 1]))
                    && (type.isEmpty() || kind(type).equals(kind(text(o, "order_type"))))
                    && (text(o, "order_number") + "|" + text(o, "name_on_bell") + "|" + text(o, "order_id")).toLowerCase(Locale.ROOT).contains(keyword)
                    && (!preOrder || text(o, "is_pre_order").equals("1"))
                    && (!dated || from != null && to != null && !date(o).isBefore(from) && !date(o).isAfter(to)));
        });
        // Opening an order marks it read.
        stub.on("orderDetail", request -> {
            JsonObject order = order(stub, request, request.q("store_id"), request.q("order_id"));
            if (order == null) {
                return StubServer.result(0, "Unknown order.");
            }
            order.addProperty("is_read", "1");
            JsonObject result = StubServer.result(1, "");
            result.add("Order", view(stub, order));
            return result;
        });
        stub.on("updateOrderStatus", request -> {
            JsonObject order = order(stub, request, request.b("store_id"), request.b("order_id"));
            int status = request.body.has("order_status_id") ? request.body.get("order_status_id").getAsInt() : 0;
            if (order == null || status < 1 || status > STATUSES.length) {
                return StubServer.result(0, order == null ? "Unknown order." : "Choose a status.");
            }
            order.addProperty("OrderStatus", STATUSES[status - 1]);
            return StubServer.result(1, "The order is now " + STATUSES[status - 1] + ".");
        });
        // A preset ("15 mins") moves the order's time on; a custom time stamp ("yyyy-MM-dd hh:mm a")
        // replaces it.
        stub.on("delayOrderTime", request -> {
            JsonObject order = order(stub, request, request.b("store_id"), request.b("order_id"));
            if (order == null) {
                return StubServer.result(0, "Unknown order.");
            }
            LocalDateTime when;
            try {
                when = "true".equals(request.b("isCustomTimeUse"))
                        ? LocalDateTime.parse(request.b("customTimeStamp"), DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm a", Locale.US))
                        : date(order).atTime(LocalTime.parse(text(order, "time"))).plusMinutes(Integer.parseInt(request.b("delayTime").replaceAll("\\D", "")));
            } catch (RuntimeException e) {
                return StubServer.result(0, "Choose a delay time, or a date and a time.");
            }
            order.addProperty("day", ChronoUnit.DAYS.between(LocalDate.now(), when.toLocalDate()));
            order.addProperty("time", when.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            return StubServer.result(1, "The order is delayed.");
        });
    }

    /** One page (page_number from 1, limit rows) of the store's orders that pass the filter; count is the number of pages. */
    private static JsonObject page(StubServer stub, StubServer.Request request, Predicate<JsonObject> filter) {
        JsonObject store = stub.store(request, request.qInt("store_id", 0));
        int page = request.qInt("page_number", 0), limit = request.qInt("limit", 0);
        if (store == null || page < 1 || limit < 1) {
            return StubServer.result(0, store == null ? "Unknown store." : "page_number and limit must be positive.");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : stub.data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("store_id").getAsInt() == store.get("id").getAsInt() && filter.test(order)) {
                found.add(order);
            }
        }
        found.sort(Comparator.comparing((JsonObject o) -> date(o)).thenComparing(o -> text(o, "time")));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            rows.add(view(stub, found.get(i)));
        }
        JsonObject result = StubServer.result(1, "");
        result.add("Order", rows);
        result.addProperty("count", String.valueOf((found.size() + limit - 1) / limit));
        return result;
    }

    /** The order as the app reads it, with its dates, store, statuses and unread flags. */
    private static JsonObject view(StubServer stub, JsonObject order) {
        JsonObject view = order.deepCopy();
        JsonObject store = StubServer.find(stub.data.getAsJsonArray("stores"), "id", order.get("store_id").getAsInt());
        view.addProperty("date", date(order).toString());
        view.addProperty("placed_date", LocalDate.now().plusDays(Math.min(0, order.get("day").getAsInt())).toString());
        view.addProperty("is_read", text(order, "is_read").equals("0") ? "1" : "0");
        view.add("store_name", store.get("store_name"));
        view.add("currency", store.get("currency"));
        boolean unread = false;
        for (JsonElement other : stub.data.getAsJsonArray("orders")) {
            unread |= other.getAsJsonObject().get("store_id").equals(order.get("store_id")) && text(other.getAsJsonObject(), "is_read").equals("0");
        }
        view.addProperty("unreadorder", unread);
        JsonArray statuses = new JsonArray();
        for (int i = 0; i < STATUSES.length; i++) {
            JsonObject status = new JsonObject();
            status.addProperty("id", String.valueOf(i + 1));
            status.addProperty("name", STATUSES[i]);
            statuses.add(status);
        }
        view.add("order_status", statuses);
        for (String amount : AMOUNTS) {
            if (!view.has(amount)) {
                view.addProperty(amount, "0.00");
            }
        }
        if (!view.has("freeItem")) {
            view.add("freeItem", new JsonArray());
        }
        if (!view.has("comment")) {
            view.addProperty("comment", "");
        }
        return view;
    }

    /** The order with this id in this store, if the account manages the store. */
    private static JsonObject order(StubServer stub, StubServer.Request request, String storeId, String orderId) {
        JsonObject store = storeId == null ? null : stub.store(request, Integer.parseInt(storeId));
        JsonObject order = store == null ? null : StubServer.find(stub.data.getAsJsonArray("orders"), "order_id", orderId);
        return order != null && order.get("store_id").getAsInt() == store.get("id").getAsInt() ? order : null;
    }

    /** "pickup" or "delivery": the app sends "Pickup"/"Take away" and "Delivery"/"Home Delivery". */
    private static String kind(String type) {
        String name = type.toLowerCase(Locale.ROOT);
        return name.equals("pickup") || name.equals("take away") ? "pickup" : name.equals("delivery") || name.equals("home delivery") ? "delivery" : null;
    }

    private static LocalDate date(JsonObject order) {
        return LocalDate.now().plusDays(order.get("day").getAsInt());
    }

    /** The GMT day of epoch milliseconds, or null if the value is missing or not a number. */
    private static LocalDate day(String millis) {
        try {
            return Instant.ofEpochMilli(Long.parseLong(millis)).atOffset(ZoneOffset.UTC).toLocalDate();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
