package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The stand-in's promos and extended offers calls: promosList, addPromo, editPromo, updatePromoStatus, removePromo,
 * itemsList, categoryList, extendedOffersList, addExtendedOffer, editExtendedOffer, updateExtendedOfferStatus,
 * removeExtendedOffer. Offers keep ids only (item, size, category); names are filled in from the store's items and
 * categories when answering. Dates are dd/MM/yyyy; offers are listed newest first; items carry no dates, so
 * itemsList pages them without a date range.
 */
final class OfferCalls {

    private OfferCalls() {
    }

    static void register(StubServer stub) {
        stub.on("promosList", request -> {
            int store = request.qInt("store_id", 0);
            if (stub.store(request, store) == null) {
                return StubServer.result(0, "Unknown store.");
            }
            JsonArray promos = rows(stub, "promos", store, null), dropdown = new JsonArray();
            Set<String> seen = new HashSet<>();
            for (JsonElement element : promos) {
                JsonObject promo = element.getAsJsonObject();
                JsonObject item = item(stub, store, promo.get("item_id").getAsInt());
                promo.add("item_name", item.get("item_name"));
                promo.add("size_name", size(item, promo.get("size_id").getAsInt()));
                for (JsonElement detail : promo.getAsJsonArray("OfferDetail")) {
                    JsonObject offered = detail.getAsJsonObject();
                    JsonObject offeredItem = item(stub, store, offered.get("item_id").getAsInt());
                    offered.add("item_name", offeredItem.get("item_name"));
                    offered.add("size_name", size(offeredItem, offered.get("size_id").getAsInt()));
                }
                promo.addProperty("offer_id", promo.get("id").getAsInt());
                promo.addProperty("offer_used_count", String.valueOf(promo.getAsJsonArray("userlist").size()));
                if (seen.add(promo.get("item_id").getAsString())) {
                    JsonObject option = new JsonObject();
                    option.addProperty("id", promo.get("item_id").getAsString());
                    option.add("itemname", item.get("item_name"));
                    dropdown.add(option);
                }
            }
            JsonObject result = StubServer.page(request, promos, 10, "promoOffers");
            result.add("itemsdropdown", dropdown);
            return result;
        });
        stub.on("addPromo", request -> savePromo(stub, request, false));
        stub.on("editPromo", request -> savePromo(stub, request, true));
        stub.on("updatePromoStatus", request -> status(stub, request, "promos", "offer_id"));
        stub.on("removePromo", request -> remove(stub, request, "promos", "offer_id"));
        stub.on("itemsList", request -> {
            int store = request.qInt("store_id", 0);
            return stub.store(request, store) == null ? StubServer.result(0, "Unknown store.")
                    : StubServer.page(request, rows(stub, "items", store, null), 20, "Items");
        });
        stub.on("categoryList", request -> {
            int store = request.qInt("store_id", 0);
            if (stub.store(request, store) == null) {
                return StubServer.result(0, "Unknown store.");
            }
            JsonArray categories = new JsonArray();
            for (JsonElement element : stub.data.getAsJsonArray("categories")) {
                JsonObject category = element.getAsJsonObject().deepCopy();
                if (category.get("store_id").getAsInt() == store) {
                    category.add("item", rows(stub, "items", store, category.get("catgory_id").getAsString()));
                    categories.add(category);
                }
            }
            JsonObject result = StubServer.result(1, "");
            result.add("Category", categories);
            return result;
        });
        stub.on("extendedOffersList", request -> {
            int store = request.qInt("store_id", 0);
            if (stub.store(request, store) == null) {
                return StubServer.result(0, "Unknown store.");
            }
            String active = request.q("isActive") == null ? "" : request.q("isActive");
            long from = seconds(request, "start_date", 0), to = seconds(request, "end_date", 4102444800L);
            JsonArray offers = new JsonArray();
            for (JsonElement element : rows(stub, "extended_offers", store, null)) {
                JsonObject offer = element.getAsJsonObject();
                boolean on = offer.get("is_active").getAsBoolean();
                if (!active.isEmpty() && on != (active.equals("1") || active.equalsIgnoreCase("true"))
                        || date(offer.get("end_date").getAsString()).getTime() < from || date(offer.get("start_date").getAsString()).getTime() > to) {
                    continue;
                }
                JsonObject item = item(stub, store, offer.get("item_id").getAsInt());
                offer.addProperty("itemoffer_id", offer.get("id").getAsInt());
                offer.add("item_name", item.get("item_name"));
                offer.add("category_name", StubServer.find(stub.data.getAsJsonArray("categories"), "catgory_id", offer.get("category_id").getAsInt()).get("catgory_name"));
                offer.addProperty("extended_detail", "Buy " + offer.get("unit_counter").getAsInt() + " " + item.get("item_name").getAsString() + ", get one free.");
                offer.addProperty("item_used_count", String.valueOf(offer.getAsJsonArray("userlist").size()));
                offers.add(offer);
            }
            return StubServer.page(request, offers, 20, "itemOffers");
        });
        stub.on("addExtendedOffer", request -> saveExtended(stub, request, false));
        stub.on("editExtendedOffer", request -> saveExtended(stub, request, true));
        stub.on("updateExtendedOfferStatus", request -> status(stub, request, "extended_offers", "itemoffer_id"));
        stub.on("removeExtendedOffer", request -> remove(stub, request, "extended_offers", "itemoffer_id"));
    }

    /** The section's rows of the store (offers newest first, items in menu order); with a category, only its items. */
    private static JsonArray rows(StubServer stub, String section, int store, String category) {
        JsonArray all = stub.data.getAsJsonArray(section), rows = new JsonArray();
        boolean newestFirst = !section.equals("items");
        for (int i = 0; i < all.size(); i++) {
            JsonObject row = all.get(newestFirst ? all.size() - 1 - i : i).getAsJsonObject();
            if (row.get("store_id").getAsInt() == store && (category == null || category.equals(row.get("category_id").getAsString()))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonObject item(StubServer stub, int store, int id) {
        JsonObject item = StubServer.find(stub.data.getAsJsonArray("items"), "item_id", id);
        return item != null && item.get("store_id").getAsInt() == store ? item : null;
    }

    private static JsonElement size(JsonObject item, int id) {
        JsonObject size = StubServer.find(item.getAsJsonArray("Size"), "size_id", id);
        return size == null ? null : size.get("size_name");
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            return text == null ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A query value in seconds since 1970, as milliseconds. */
    private static long seconds(StubServer.Request request, String name, long otherwise) {
        String value = request.q(name);
        return (value == null || value.isEmpty() ? otherwise : Long.parseLong(value)) * 1000;
    }

    private static int number(StubServer.Request request, String field) {
        String value = request.b(field);
        return value == null ? 0 : (int) Double.parseDouble(value);
    }

    /** The store's row of the section whose id is the body's idField, or null. */
    private static JsonObject own(StubServer stub, StubServer.Request request, String section, String idField) {
        JsonObject row = StubServer.find(stub.data.getAsJsonArray(section), "id", number(request, idField));
        return row != null && row.get("store_id").getAsInt() == number(request, "store_id") ? row : null;
    }

    /** The dates' problem, or null when both are dates and the end is not before the start. */
    private static String dates(String start, String end) {
        return date(start) == null || date(end) == null ? "Start and end dates must be dd/MM/yyyy."
                : date(end).before(date(start)) ? "The end date must not be before the start date." : null;
    }

    private static JsonObject savePromo(StubServer stub, StubServer.Request request, boolean edit) {
        int store = number(request, "store_id");
        if (stub.store(request, store) == null) {
            return StubServer.result(0, "Unknown store.");
        }
        JsonObject promo = edit ? own(stub, request, "promos", "offer_id") : new JsonObject();
        JsonArray details = request.body.has("OfferDetail") ? request.body.getAsJsonArray("OfferDetail") : new JsonArray(), kept = new JsonArray();
        for (JsonElement element : details) {
            JsonObject detail = element.getAsJsonObject(), keep = new JsonObject();
            if (item(stub, store, detail.get("item_id").getAsInt()) == null) {
                return StubServer.result(0, "An offered item is not on the store's menu.");
            }
            for (String field : new String[]{"item_id", "size_id", "discountAmt"}) {
                keep.add(field, detail.get(field));
            }
            kept.add(keep);
        }
        String problem = promo == null ? "Unknown offer." : item(stub, store, number(request, "item_id")) == null ? "Choose an item of the store's menu."
                : number(request, "unit") < 1 ? "Units must be 1 or more." : kept.size() == 0 ? "Choose the offered items."
                : request.b("description") == null || request.b("description").trim().isEmpty() ? "Enter a description."
                : dates(request.b("offer_start_date"), request.b("offer_end_date"));
        String image = stub.keepSentPicture(request);
        if (problem != null || image == null) {
            return StubServer.result(0, problem != null ? problem : StubServer.NOT_A_PICTURE);
        }
        for (String field : new String[]{"item_id", "size_id", "unit", "offer_start_date", "offer_end_date", "offer_start_time",
                "offer_end_time", "is_active", "is_time", "is_fixed_price", "offerprice", "description"}) {
            promo.add(field, request.body.get(field));
        }
        promo.add("OfferDetail", kept);
        if (!image.isEmpty()) {
            promo.addProperty("offerImage", StubServer.url(request, image));
        }
        if (!edit) {
            promo.addProperty("id", stub.nextId("promos"));
            promo.addProperty("store_id", store);
            promo.add("userlist", new JsonArray());
            stub.data.getAsJsonArray("promos").add(promo);
        }
        return StubServer.result(1, edit ? "The promo offer has been updated." : "The promo offer has been added.");
    }

    private static JsonObject saveExtended(StubServer stub, StubServer.Request request, boolean edit) {
        int store = number(request, "store_id");
        if (stub.store(request, store) == null) {
            return StubServer.result(0, "Unknown store.");
        }
        JsonObject offer = edit ? own(stub, request, "extended_offers", "itemoffer_id") : new JsonObject();
        JsonObject item = item(stub, store, number(request, "item_id"));
        String problem = offer == null ? "Unknown offer."
                : item == null || item.get("category_id").getAsInt() != number(request, "category_id") ? "Choose an item of the chosen category."
                : number(request, "unit_counter") < 1 ? "Units must be 1 or more." : dates(request.b("start_date"), request.b("end_date"));
        if (problem != null) {
            return StubServer.result(0, problem);
        }
        for (String field : new String[]{"category_id", "item_id", "start_date", "end_date", "is_active", "unit_counter"}) {
            offer.add(field, request.body.get(field));
        }
        if (!edit) {
            offer.addProperty("id", stub.nextId("extended_offers"));
            offer.addProperty("store_id", store);
            offer.add("userlist", new JsonArray());
            stub.data.getAsJsonArray("extended_offers").add(offer);
        }
        return StubServer.result(1, edit ? "The extended offer has been updated." : "The extended offer has been added.");
    }

    private static JsonObject status(StubServer stub, StubServer.Request request, String section, String idField) {
        JsonObject row = stub.store(request, number(request, "store_id")) == null ? null : own(stub, request, section, idField);
        if (row == null || request.b("status") == null) {
            return StubServer.result(0, "Unknown offer.");
        }
        row.addProperty("is_active", Boolean.parseBoolean(request.b("status")));
        return StubServer.result(1, row.get("is_active").getAsBoolean() ? "The offer is now active." : "The offer is now inactive.");
    }

    private static JsonObject remove(StubServer stub, StubServer.Request request, String section, String idField) {
        JsonObject row = stub.store(request, number(request, "store_id")) == null ? null : own(stub, request, section, idField);
        if (row == null) {
            return StubServer.result(0, "Unknown offer.");
        }
        stub.data.getAsJsonArray(section).remove(row);
        return StubServer.result(1, "The offer has been deleted.");
    }
}
