/*
 * Turns a money amount into a short string: a million or more becomes "M" and a thousand or more
 * becomes "K", with one optional decimal; smaller amounts use US grouping and up to two decimals.
 */
package hu.evvovo.pixelchests.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class MoneyFormatter {
    private static final DecimalFormat SHORT_FORMAT = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
    private static final DecimalFormat SMALL_FORMAT = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));

    private MoneyFormatter() {
    }

    public static String formatShort(double value) {
        double abs = Math.abs(value);
        // The tests use the absolute value so negative amounts scale too: -2,500,000 gives "-2.5M"
        // and 1,500 gives "1.5K".
        if (abs >= 1_000_000D) {
            return SHORT_FORMAT.format(value / 1_000_000D) + "M";
        }
        if (abs >= 1_000D) {
            return SHORT_FORMAT.format(value / 1_000D) + "K";
        }
        return SMALL_FORMAT.format(value);
    }
}
