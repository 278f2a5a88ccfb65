package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * The stand-in's bookings calls: reservationCount, reservationList, reservationByMonthList, searchReservation,
 * updateReservation. A booking keeps its date as a "day" (and "placed_day") offset from today and is answered with
 * dd/MM/yyyy dates. The app sends a day as seconds at midnight GMT of that calendar day, and the month to count as a
 * dd/MM/yyyy day in it. booking_statusid / booking_status_id: 1 Pending, 2 Available, 3 Canceled, 5 Booked (0: any);
 * booking_type: 1 replied, 2 not replied.
 */
final class ReservationCalls {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final List<String> STATUSES = Arrays.asList("", "Pending", "Available", "Canceled", null, "Booked");

    private ReservationCalls() {
    }

    static void register(StubServer stub) {
        stub.on("reservationCount", request -> count(stub, request));
        stub.on("reservationList", request -> list(stub, request, "list"));
        stub.on("reservationByMonthList", request -> list(stub, request, "month"));
        stub.on("searchReservation", request -> list(stub, request, "search"));
        stub.on("updateReservation", request -> update(stub, request));
    }

    private static LocalDate date(JsonObject booking, String offset) {
        return LocalDate.now().plusDays(booking.get(offset).getAsInt());
    }

    private static List<JsonObject> bookings(StubServer stub, JsonObject store) {
        List<JsonObject> bookings = new ArrayList<>();
        for (JsonElement element : stub.data.getAsJsonArray("reservations")) {
            if (element.getAsJsonObject().get("store_id").getAsInt() == store.get("id").getAsInt()) {
                bookings.add(element.getAsJsonObject());
            }
        }
        return bookings;
    }

    /** {"Bookings": {"dd/MM/yyyy": "n", ...}}: the number of bookings on each day of the month. */
    private static JsonObject count(StubServer stub, StubServer.Request request) {
        JsonObject store = stub.store(request, request.qInt("store_id", 0));
        if (store == null) {
            return StubServer.result(0, "Unknown store.");
        }
        LocalDate month;
        try {
            month = LocalDate.parse(request.q("month"), DAY);
        } catch (RuntimeException e) {
            return StubServer.result(0, "The month must be a dd/MM/yyyy date.");
        }
        TreeMap<LocalDate, Integer> days = new TreeMap<>();
        for (JsonObject booking : bookings(stub, store)) {
            LocalDate day = date(booking, "day");
            if (day.getMonth() == month.getMonth() && day.getYear() == month.getYear()) {
                days.merge(day, 1, Integer::sum);
            }
        }
        JsonObject counts = new JsonObject();
        days.forEach((day, n) -> counts.addProperty(DAY.format(day), String.valueOf(n)));
        JsonObject result = StubServer.result(1, "");
        result.add("Bookings", counts);
        return result;
    }

    /**
     * One page of the store's bookings between start_date and end_date (the whole month for reservationByMonthList
     * and isMonth=true), every pending one, whatever its day, for reservationList's order_type 2, searches filtered
     * by status, replied type and a keyword in the id or name; count is the number of pages.
     */
    private static JsonObject list(StubServer stub, StubServer.Request request, String call) {
        JsonObject store = stub.store(request, request.qInt("store_id", 0));
        if (store == null) {
            return StubServer.result(0, "Unknown store.");
        }
        LocalDate from, to;
        int page, limit;
        try {
            from = Instant.ofEpochSecond(Long.parseLong(request.q("start_date"))).atZone(ZoneOffset.UTC).toLocalDate();
            to = Instant.ofEpochSecond(Long.parseLong(request.q("end_date"))).atZone(ZoneOffset.UTC).toLocalDate();
            page = request.qInt("page_number", 1);
            limit = request.qInt("limit", 20);
        } catch (RuntimeException e) {
            return StubServer.result(0, "start_date and end_date must be seconds, page_number and limit numbers.");
        }
        if (page < 1 || limit < 1 || to.isBefore(from)) {
            return StubServer.result(0, "Invalid page or dates.");
        }
        if (call.equals("month") || "true".equals(request.q("isMonth"))) {
            from = from.withDayOfMonth(1);
            to = from.plusMonths(1).minusDays(1);
        }
        boolean search = call.equals("search"), pending = call.equals("list") && "2".equals(request.q("order_type"));
        int statusId = search ? request.qInt("booking_statusid", 0) : pending ? 1 : 0;
        String status = statusId >= 0 && statusId < STATUSES.size() ? STATUSES.get(statusId) : null;
        if (status == null) {
            return StubServer.result(0, "Unknown booking status " + statusId + ".");
        }
        String type = search && request.q("booking_type") != null ? request.q("booking_type") : "";
        String keyword = search && request.q("keyword") != null ? request.q("keyword").toLowerCase() : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject booking : bookings(stub, store)) {
            LocalDate day = date(booking, "day");
            String state = booking.get("booking_status").getAsString();
            if ((pending || !day.isBefore(from) && !day.isAfter(to))
                    && (status.isEmpty() || status.equals(state))
                    && (type.isEmpty() || type.equals(booking.get("is_replied").getAsBoolean() ? "1" : "2"))
                    && (booking.get("booking_id").getAsString().contains(keyword)
                    || booking.get("name").getAsString().toLowerCase().contains(keyword))) {
                found.add(booking);
            }
        }
        found.sort(Comparator.comparing((JsonObject booking) -> date(booking, "day"))
                .thenComparing(booking -> booking.get("time").getAsString()));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            JsonObject booking = found.get(i).deepCopy();
            booking.addProperty("date", DAY.format(date(booking, "day")));
            booking.addProperty("placed_date", DAY.format(date(booking, "placed_day")));
            booking.remove("day");
            booking.remove("placed_day");
            booking.remove("store_id");
            rows.add(booking);
        }
        JsonObject result = StubServer.result(1, found.isEmpty() ? "No reservations found." : "");
        result.add("Bookings", rows);
        result.addProperty("count", String.valueOf((found.size() + limit - 1) / limit));
        return result;
    }

    /** Keeps the new status, the admin's comment and the customer's email ("To"); the booking is then replied. */
    private static JsonObject update(StubServer stub, StubServer.Request request) {
        JsonObject store = stub.store(request, request.body.has("store_id") ? request.body.get("store_id").getAsInt() : 0);
        JsonObject booking = store == null ? null : StubServer.find(stub.data.getAsJsonArray("reservations"), "booking_id", request.b("booking_id"));
        if (booking == null || booking.get("store_id").getAsInt() != store.get("id").getAsInt()) {
            return StubServer.result(0, "Unknown reservation.");
        }
        int statusId = request.body.has("booking_status_id") ? request.body.get("booking_status_id").getAsInt() : 0;
        String status = statusId > 0 && statusId < STATUSES.size() ? STATUSES.get(statusId) : null;
        if (status == null) {
            return StubServer.result(0, "Unknown booking status " + statusId + ".");
        }
        booking.addProperty("booking_status", status);
        booking.addProperty("admin_comment", request.b("admin_comment") == null ? "" : request.b("admin_comment"));
        if (request.b("email") != null) {
            booking.addProperty("email", request.b("email"));
        }
        booking.addProperty("is_replied", true);
        return StubServer.result(1, "Success: reservation " + request.b("booking_id") + " is " + status + ".");
    }
}
