// Stands in for the app's backend server: distances and Open Location Code encoding for its answers.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;

final class Geo {
    private static final String DIGITS = "23456789CFGHJMPQRVWX";
    private static final BigDecimal STEPS = BigDecimal.valueOf(8000); // 1/8000 degree = 10-digit code cell

    private Geo() {
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Full 10-digit Open Location Code, e.g. "86247784+VQ" for 30.2672,-97.7431. */
    static String plusCode(double lat, double lng) {
        long la = Math.min(Math.max(cells(lat, 90), 0), 180 * 8000 - 1);
        long lo = Math.floorMod(cells(lng, 180), 360L * 8000);
        char[] c = new char[10];
        for (int i = 4; i >= 0; i--, la /= 20, lo /= 20) {
            c[2 * i] = DIGITS.charAt((int) (la % 20));
            c[2 * i + 1] = DIGITS.charAt((int) (lo % 20));
        }
        String s = new String(c);
        return s.substring(0, 8) + "+" + s.substring(8);
    }

    private static long cells(double deg, int offset) {
        return new BigDecimal(Double.toString(deg)).add(BigDecimal.valueOf(offset)).multiply(STEPS)
                .setScale(0, RoundingMode.FLOOR).longValue();
    }
}
