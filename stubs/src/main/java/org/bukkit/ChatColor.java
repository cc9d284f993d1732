// Stand-in for Paper's org.bukkit.ChatColor (see README: stubs/).
package org.bukkit;

public final class ChatColor {
    public static final char COLOR_CHAR = '\u00a7';
    private static final String CODES = "0123456789abcdefklmnorx";

    private ChatColor() {
    }

    public static String translateAlternateColorCodes(char alt, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            char code = Character.toLowerCase(chars[i + 1]);
            if (chars[i] == alt && CODES.indexOf(code) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = code;
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // Drops § together with whatever character follows it, whereas Bukkit's stripColor
            // removes § only before a valid code.
            if (text.charAt(i) == COLOR_CHAR) {
                i++;
            } else {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }
}
