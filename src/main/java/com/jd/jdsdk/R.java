package com.jd.jdsdk;

public final class R {
    private R() {}

    public static final class raw {
        public static final int safe = 2131623937;
        private raw() {}
    }

    public static final class string {
        public static final int Illegal_info = 2131689472;
        public static final int app_name = 2131689585;
        public static final int kepler_check_net = 2131689689;
        private string() {}
    }
}
