package com.valteno.android.common.locationAndSearch;

/**
 * The Class LlgCoordinates.
 */
public final class LlgCoordinates {

    /**
     * Sentinel returned by the parse methods when the string is not a 13-character "LLG" code.
     */
    private static double invalidValue = -999.0;

    /**
     * To minutes.
     *
     * @param degrees the degrees
     * @return the double
     */
    private static double toMinutes(double degrees) {
        // llg values are in minutes; degrees are first rounded to three decimals
        int n1 = (int) Math.floor(degrees * 1000.0 + 0.5);
        // Rounded to three decimals before converting, e.g. 12.34567 degrees becomes 12.346, which
        // is 740.76 minutes.
        double dd = n1 / 1000.0;
        dd *= 60.0;

        return dd;
    }

    /**
     * Encode coordinates.
     *
     * @param lat the lat
     * @param lon the lon
     * @return the string
     */
    public static String encodeCoordinates(float lat, float lon) {
        // Longitude is shifted into 0..360 so it never goes negative, e.g. -97.5 becomes 262.5,
        // which is 15750 minutes.
        double dlon = toMinutes(lon < 0.0 ? lon + 360.0 : lon);
        double dlat = toMinutes(lat);

        int ilon = (int) Math.floor(dlon);
        int ilat = (int) Math.floor(dlat);

        // Result is "LLG" plus five digits of longitude minutes plus five of latitude minutes, 13
        // characters in all for non-negative values up to 99999.
        return String.format("%s%s%s", "LLG", formatFiveDigits(ilon), formatFiveDigits(ilat));
    }

    /**
     * Format five digits.
     *
     * @param i the i
     * @return the string
     */
    private static String formatFiveDigits(int i) {
        return String.format("%05d", i);
    }

    /**
     * Encode as llg.
     *
     * @param location the location
     * @return the string
     */
    public static String encodeLocation(WDTLocation location) {
        return encodeCoordinates(location.getLatitude(), location.getLongitude());
    }

    /**
     * Parses the latitude.
     *
     * @param llgString the llg string
     * @return the double
     */
    public static double parseLatitude(String llgString) {
        double v = invalidValue;
        if (llgString.length() == 13) {
            String prefix = llgString.substring(0, 3);
            if (prefix.equals("LLG")) {
                String n = llgString.substring(8, 13);
                Double latDou = Double.valueOf(n);
                // Half a minute is added to return the centre of the minute that was floored
                // during encoding.
                latDou += 0.5;
                v = latDou / 60.0;
            }
        }

        return v;
    }

    /**
     * Parses the longitude.
     *
     * @param llgString the llg string
     * @return the double
     */
    public static double parseLongitude(String llgString) {
        double v = invalidValue;
        if (llgString.length() == 13) {
            String prefix = llgString.substring(0, 3);
            if (prefix.equals("LLG")) {
                String n = llgString.substring(3, 8);
                Double longDou = Double.valueOf(n);
                longDou += 0.5;
                v = longDou / 60.0;
                // Undoes the 0..360 shift from encoding, bringing the result back into -180..180.
                if (v >= 180.0) {
                    v -= 360.0;
                }
            }
        }

        return v;
    }
}
