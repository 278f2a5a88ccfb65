package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/** The stand-in's reviews and gallery calls: storeReviewListing, searchReview, removeStoreReview, imageGallery, uploadGalleryImages, removeGalleryImage, updateGalleryStatus. */
final class ReviewGalleryCalls {

    private ReviewGalleryCalls() {
    }

    static void register(StubServer stub) {
        stub.on("storeReviewListing", request -> reviews(stub, request, "", ""));
        stub.on("searchReview", request -> reviews(stub, request, request.q("keyword"), request.q("review_rating")));
        stub.on("removeStoreReview", request -> {
            JsonObject review = own(stub, request, "reviews", "review_id", "review_id");
            return review == null || !stub.data.getAsJsonArray("reviews").remove(review)
                    ? StubServer.result(0, "No such review.") : StubServer.result(1, "The review has been removed.");
        });
        stub.on("imageGallery", request -> {
            JsonObject store = stub.store(request, request.qInt("store_id", 0));
            if (store == null) {
                return StubServer.result(0, "Unknown store.");
            }
            List<JsonObject> images = new ArrayList<>();
            for (JsonElement image : stub.data.getAsJsonArray("images")) {
                if (image.getAsJsonObject().get("store_id").equals(store.get("id"))) {
                    images.add(0, shown(request, image.getAsJsonObject()));
                }
            }
            return StubServer.page(request, images, 20, "galleryImages");
        });
        stub.on("uploadGalleryImages", request -> upload(stub, request));
        stub.on("removeGalleryImage", request -> {
            JsonObject image = own(stub, request, "images", "id", "image_id");
            return image == null || !stub.data.getAsJsonArray("images").remove(image)
                    ? StubServer.result(0, "No such image.") : StubServer.result(1, "The image has been deleted.");
        });
        stub.on("updateGalleryStatus", request -> {
            JsonObject image = own(stub, request, "images", "id", "image_id");
            if (image == null || request.b("status") == null) {
                return StubServer.result(0, image == null ? "No such image." : "Send the new status.");
            }
            boolean shown = Boolean.parseBoolean(request.b("status"));
            image.addProperty("activeStatus", shown);
            return StubServer.result(1, shown ? "The image is now shown in the gallery." : "The image is now hidden from the gallery.");
        });
    }

    /** A store's reviews, newest first, within the dates (unix seconds) and matching the keyword and rating. */
    private static JsonObject reviews(StubServer stub, StubServer.Request request, String keyword, String rating) {
        JsonObject store = stub.store(request, request.qInt("store_id", 0));
        String word = keyword == null ? "" : keyword.trim().toLowerCase();
        if (store == null || !(rating == null ? "" : rating).matches("[1-5]?")) {
            return StubServer.result(0, store == null ? "Unknown store." : "The rating must be 1 to 5.");
        }
        long from = Long.parseLong(request.query.getOrDefault("start_date", "0"));
        long to = Long.parseLong(request.query.getOrDefault("end_date", String.valueOf(Long.MAX_VALUE)));
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : stub.data.getAsJsonArray("reviews")) {
            JsonObject review = element.getAsJsonObject();
            Calendar created = (Calendar) noon.clone();
            created.add(Calendar.DATE, review.get("day").getAsInt());
            long seconds = created.getTimeInMillis() / 1000;
            String text = (review.get("user_name").getAsString() + "\n" + review.get("review_comment").getAsString() + "\n"
                    + review.get("item_name").getAsString() + "\n" + review.get("order_number").getAsString()).toLowerCase();
            if (review.get("store_id").equals(store.get("id")) && seconds >= from && seconds <= to && text.contains(word)
                    && (rating == null || rating.isEmpty() || rating.equals(review.get("review_rating").getAsString()))) {
                JsonObject row = shown(request, review);
                row.remove("day");
                row.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(created.getTime()));
                row.add("store_name", store.get("store_name"));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(row -> row.get("created").getAsString(), Comparator.reverseOrder()));
        return StubServer.page(request, rows, 20, "review");
    }

    /** The row whose id is the body's idField, if it is of the body's store and the account manages that store. */
    private static JsonObject own(StubServer stub, StubServer.Request request, String table, String key, String idField) {
        JsonObject row = StubServer.find(stub.data.getAsJsonArray(table), key, request.b(idField));
        String storeId = request.b("store_id");
        return row == null || storeId == null || !row.get("store_id").getAsString().equals(storeId)
                || stub.store(request, Integer.parseInt(storeId)) == null ? null : row;
    }

    /** Keeps each base64 data URL of a JPEG, PNG or GIF image (whose bytes are of the type it names) as a new, shown image. */
    private static JsonObject upload(StubServer stub, StubServer.Request request) {
        String storeId = request.b("store_id");
        JsonElement sent = request.body.get("images");
        if (storeId == null || stub.store(request, Integer.parseInt(storeId)) == null) {
            return StubServer.result(0, "Unknown store.");
        }
        if (sent == null || !sent.isJsonArray() || sent.getAsJsonArray().size() == 0) {
            return StubServer.result(0, "Choose at least one image to upload.");
        }
        List<String> paths = new ArrayList<>();
        for (JsonElement element : sent.getAsJsonArray()) {
            String path = stub.keepPicture(element.getAsString());
            if (path == null) {
                return StubServer.result(0, "Image " + (paths.size() + 1) + " is not a base64 data URL of a JPEG, PNG or GIF image of the type it names.");
            }
            paths.add(path);
        }
        JsonArray images = stub.data.getAsJsonArray("images");
        int id = stub.nextId("images");
        JsonArray added = new JsonArray();
        for (String path : paths) {
            JsonObject image = new JsonObject();
            image.addProperty("id", String.valueOf(id++));
            image.addProperty("store_id", Integer.parseInt(storeId));
            image.addProperty("image", path);
            image.addProperty("activeStatus", true);
            images.add(image);
            added.add(shown(request, image));
        }
        JsonObject result = StubServer.result(1, paths.size() == 1 ? "1 image uploaded." : paths.size() + " images uploaded.");
        result.add("galleryImages", added);
        return result;
    }

    /** A copy of the row whose picture paths ("image", one or a list) are addresses the app can load. */
    private static JsonObject shown(StubServer.Request request, JsonObject row) {
        JsonObject copy = row.deepCopy();
        JsonElement image = row.get("image");
        if (image != null && image.isJsonArray()) {
            JsonArray urls = new JsonArray();
            for (JsonElement path : image.getAsJsonArray()) {
                urls.add(StubServer.url(request, path.getAsString()));
            }
            copy.add("image", urls);
        } else if (image != null) {
            copy.addProperty("image", StubServer.url(request, image.getAsString()));
        }
        return copy;
    }
}
