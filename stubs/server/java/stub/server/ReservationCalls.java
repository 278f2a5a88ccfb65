package stub.server;

/** The stand-in's bookings calls: reservationCount, reservationList, reservationByMonthList, searchReservation, updateReservation. */
final class ReservationCalls {

    private ReservationCalls() {
    }

    static void register(StubServer stub) {
    }
}
