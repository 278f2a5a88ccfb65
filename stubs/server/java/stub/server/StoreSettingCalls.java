package stub.server;

/** The stand-in's store info and settings calls: getStoresInfo, updateStoresInfo, getNotificationDetail, updateNotificationDetail, getAlarmTime, services/getPrintData. */
final class StoreSettingCalls {

    private StoreSettingCalls() {
    }

    static void register(StubServer stub) {
    }
}
