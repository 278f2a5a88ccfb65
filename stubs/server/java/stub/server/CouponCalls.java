package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/** The stand-in's coupons calls: couponsList, addCoupon, editCoupon, updateCouponStatus, removeCoupon, usersList, couponShare. */
final class CouponCalls {

    private CouponCalls() {
    }

    static void register(StubServer stub) {
        stub.on("couponsList", request -> {
            JsonObject store = stub.store(request, request.qInt("store_id", 0));
            if (store == null) {
                return StubServer.result(0, "Unknown store.");
            }
            String active = request.q("isActive");
            JsonArray rows = new JsonArray();
            JsonArray coupons = stub.data.getAsJsonArray("coupons");
            for (int i = coupons.size() - 1; i >= 0; i--) {
                JsonObject coupon = coupons.get(i).getAsJsonObject();
                if (of(coupon, store) && seconds(coupon.get("end_date").getAsString(), "dd/MM/yyyy") >= since(request)
                        && seconds(coupon.get("start_date").getAsString(), "dd/MM/yyyy") <= until(request)
                        && (active == null || active.isEmpty() || active.equals(coupon.get("is_active").getAsBoolean() ? "1" : "0"))) {
                    JsonObject row = coupon.deepCopy();
                    row.addProperty("used_count", String.valueOf(coupon.getAsJsonArray("userlist").size()));
                    rows.add(row);
                }
            }
            return StubServer.page(request, rows, 20, "Coupons");
        });
        stub.on("addCoupon", request -> save(stub, request, false));
        stub.on("editCoupon", request -> save(stub, request, true));
        stub.on("updateCouponStatus", request -> {
            JsonObject coupon = coupon(stub, request);
            if (coupon == null) {
                return StubServer.result(0, "Unknown coupon.");
            }
            boolean active = request.body.get("status").getAsBoolean();
            coupon.addProperty("is_active", active);
            return StubServer.result(1, active ? "The coupon is now active." : "The coupon is now inactive.");
        });
        stub.on("removeCoupon", request -> {
            JsonObject coupon = coupon(stub, request);
            if (coupon == null) {
                return StubServer.result(0, "Unknown coupon.");
            }
            stub.data.getAsJsonArray("coupons").remove(coupon);
            return StubServer.result(1, "The coupon has been deleted.");
        });
        stub.on("usersList", request -> {
            JsonObject store = stub.store(request, request.qInt("store_id", 0));
            if (store == null) {
                return StubServer.result(0, "Unknown store.");
            }
            JsonArray rows = new JsonArray();
            for (JsonElement element : stub.data.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                long created = seconds(user.get("date").getAsString(), "dd/MM/yyyy");
                if (of(user, store) && created >= since(request) && created <= until(request)) {
                    rows.add(user);
                }
            }
            return StubServer.page(request, rows, 20, "Users");
        });
        stub.on("couponShare", request -> {
            JsonObject coupon = coupon(stub, request);
            JsonArray ids = request.body.getAsJsonArray("user_id");
            if (coupon == null) {
                return StubServer.result(0, "Unknown coupon.");
            } else if (ids == null || ids.size() == 0) {
                return StubServer.result(0, "Please select user");
            }
            JsonArray shared = coupon.has("shared_with") ? coupon.getAsJsonArray("shared_with") : new JsonArray();
            for (JsonElement id : ids) {
                JsonObject user = StubServer.find(stub.data.getAsJsonArray("users"), "id", id.getAsInt());
                if (user == null || user.get("store_id").getAsInt() != coupon.get("store_id").getAsInt()) {
                    return StubServer.result(0, "Unknown user " + id + ".");
                }
            }
            for (JsonElement id : ids) {
                if (!shared.contains(id)) {
                    shared.add(id);
                }
            }
            coupon.add("shared_with", shared);
            return StubServer.result(1, "The coupon has been shared with " + ids.size() + " users.");
        });
    }

    private static boolean of(JsonObject row, JsonObject store) {
        return row.get("store_id").getAsInt() == store.get("id").getAsInt();
    }

    /** The query's start_date and end_date, in seconds since 1970. */
    private static long since(StubServer.Request request) {
        return request.q("start_date") == null ? 0 : Long.parseLong(request.q("start_date"));
    }

    private static long until(StubServer.Request request) {
        return request.q("end_date") == null ? Long.MAX_VALUE : Long.parseLong(request.q("end_date"));
    }

    /** Seconds since 1970 of a date in the given pattern; Long.MIN_VALUE if it is not one. */
    private static long seconds(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(String.valueOf(date)).getTime() / 1000;
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    private static int number(StubServer.Request request, String field) {
        JsonElement value = request.body.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    /** The body's coupon_id, if it is a coupon of the body's store_id that the account manages. */
    private static JsonObject coupon(StubServer stub, StubServer.Request request) {
        JsonObject store = stub.store(request, number(request, "store_id"));
        JsonObject coupon = StubServer.find(stub.data.getAsJsonArray("coupons"), "id", number(request, "coupon_id"));
        return store == null || coupon == null || !of(coupon, store) ? null : coupon;
    }

    /** addCoupon and editCoupon: checks the form's values and keeps them. A sent picture is kept and its address answered; an empty image keeps the old one. */
    private static JsonObject save(StubServer stub, StubServer.Request request, boolean edit) {
        JsonObject store = stub.store(request, number(request, "store_id"));
        JsonObject coupon = edit ? coupon(stub, request) : new JsonObject();
        if (store == null || coupon == null) {
            return StubServer.result(0, store == null ? "Unknown store." : "Unknown coupon.");
        }
        String name = request.b("name"), code = request.b("coupon_code"), start = request.b("start_date"), end = request.b("end_date");
        String days = String.valueOf(request.b("days")).replaceAll("^,+|,+$", "");
        boolean timed = "1".equals(request.b("allow_time"));
        String startTime = timed ? request.b("start_time") + ":00" : "", endTime = timed ? request.b("end_time") + ":00" : "";
        double discount = request.body.get("discount").getAsDouble();
        int type = number(request, "discount_type");
        String error = null;
        for (JsonElement element : stub.data.getAsJsonArray("coupons")) {
            JsonObject other = element.getAsJsonObject();
            if (other != coupon && of(other, store) && other.get("coupon_code").getAsString().equalsIgnoreCase(String.valueOf(code).trim())) {
                error = "The coupon code " + code + " is already in use.";
            }
        }
        if (name == null || name.trim().isEmpty() || code == null || code.trim().isEmpty()) {
            error = "Please enter the coupon title and code.";
        } else if (type != 1 && type != 2 || discount <= 0 || type == 2 && discount > 100) {
            error = "Please enter a discount above 0 (a percentage of at most 100).";
        } else if (number(request, "number_can_use") < 1) {
            error = "The coupon must be usable at least once.";
        } else if (seconds(start, "dd/MM/yyyy") == Long.MIN_VALUE || seconds(end, "dd/MM/yyyy") < seconds(start, "dd/MM/yyyy")) {
            error = "Please enter a start date and an end date (dd/MM/yyyy) not before it.";
        } else if (timed && (seconds(startTime, "HH:mm:ss") == Long.MIN_VALUE || seconds(endTime, "HH:mm:ss") <= seconds(startTime, "HH:mm:ss"))) {
            error = "Please enter a start time and a later end time (HH:mm).";
        } else if (!days.matches("([1-7](,[1-7])*)?")) {
            error = "Days must be numbers from 1 (Monday) to 7 (Sunday).";
        }
        String image = stub.keepSentPicture(request);
        if (error != null || image == null) {
            return StubServer.result(0, error != null ? error : StubServer.NOT_A_PICTURE);
        }
        if (!edit) {
            coupon.addProperty("id", stub.nextId("coupons"));
            coupon.addProperty("store_id", store.get("id").getAsInt());
            coupon.add("userlist", new JsonArray());
            coupon.addProperty("image", "");
            stub.data.getAsJsonArray("coupons").add(coupon);
        }
        coupon.addProperty("name", name.trim());
        coupon.addProperty("coupon_code", code.trim());
        coupon.addProperty("coupon_detail", request.b("promotional_message"));
        coupon.addProperty("discount", String.format("%.2f", discount));
        coupon.addProperty("discount_type", String.valueOf(type));
        coupon.addProperty("number_can_use", String.valueOf(number(request, "number_can_use")));
        coupon.addProperty("start_date", start);
        coupon.addProperty("end_date", end);
        coupon.addProperty("allow_time", timed ? "1" : "0");
        coupon.addProperty("start_time", startTime);
        coupon.addProperty("end_time", endTime);
        coupon.addProperty("days", days);
        coupon.addProperty("is_active", request.body.get("is_active").getAsBoolean());
        if (!image.isEmpty()) {
            coupon.addProperty("image", StubServer.url(request, image));
        }
        return StubServer.result(1, edit ? "The coupon has been updated." : "The coupon has been added.");
    }
}
