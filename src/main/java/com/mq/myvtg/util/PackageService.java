/*
 * Holds three enums that pair each app choice with what the gateway receives: a code for each
 * service request, a web service name and key for each area level, and a numeric flag with a web
 * service name for registering and unregistering.
 */
package com.mq.myvtg.util;

/** The kinds of service requests the screens send, with the codes the gateway knows them by. */
public final class PackageService {

    public enum ServiceType {
        MuaSo("BUY_NUMBER"),
        DoiSo("CHANGE_NUMBER"),
        DoiSim("CHANGE_SIM"),
        KhoaChieuGoiDi("LOCK_OUTGOING");

        /**
         * The text sent for this request; getCode returns it.
         */
        private final String code;

        ServiceType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum AreaType {
        Province("wsGetProvinces", "KEY_PROVINCE"),
        District("wsGetDistricts", "KEY_DISTRICT");

        /**
         * Name of the web service that lists this level's areas.
         */
        private final String wsName;
        private final String value;

        AreaType(String wsName, String value) {
            this.wsName = wsName;
            this.value = value;
        }

        public String getWsName() {
            return wsName;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RegistrationAction {
        Register(1, "wsDoRegister"),
        UnRegister(0, "wsDoUnregister");

        /**
         * 1 for Register, 0 for UnRegister.
         */
        private final int value;
        private final String wsCode;

        RegistrationAction(int value, String wsCode) {
            this.value = value;
            this.wsCode = wsCode;
        }

        public int getValue() {
            return value;
        }

        public String getWsCode() {
            return wsCode;
        }
    }
}
