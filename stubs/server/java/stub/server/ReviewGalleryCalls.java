package stub.server;

/** The stand-in's reviews and gallery calls: storeReviewListing, searchReview, removeStoreReview, imageGallery, uploadGalleryImages, removeGalleryImage, updateGalleryStatus. */
final class ReviewGalleryCalls {

    private ReviewGalleryCalls() {
    }

    static void register(StubServer stub) {
    }
}
