package stub.server;

/** The stand-in's coupons calls: couponsList, addCoupon, editCoupon, updateCouponStatus, removeCoupon, usersList, couponShare. */
final class CouponCalls {

    private CouponCalls() {
    }

    static void register(StubServer stub) {
    }
}
