package stub.server;

/** The stand-in's promos and extended offers calls: promosList, addPromo, editPromo, updatePromoStatus, removePromo, itemsList, categoryList, extendedOffersList, addExtendedOffer, editExtendedOffer, updateExtendedOfferStatus, removeExtendedOffer. */
final class OfferCalls {

    private OfferCalls() {
    }

    static void register(StubServer stub) {
    }
}
