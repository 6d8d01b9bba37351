package cc.rentanex.chaiphoto;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static int data_extraction_rules = 2131427328;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int chaiphoto_brand = 2130968576;
    }
}
