package stub.server;

/** The stand-in's orders calls: orderList, searchOrder, orderDetail, updateOrderStatus, delayOrderTime. */
final class OrderCalls {

    private OrderCalls() {
    }

    static void register(StubServer stub) {
    }
}
