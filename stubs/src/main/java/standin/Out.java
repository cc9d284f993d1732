// Stand-in for the Paper server's console output (see README: stubs/).
package standin;

/** The console's output: System.out plus, while Console.exec runs, its capture buffer. */
public final class Out {

    private static StringBuilder capture;

    private Out() {
    }

    /** Prints one line with colour codes ('§' and the char after it) removed. */
    public static synchronized void println(String text) {
        String line = strip(String.valueOf(text));
        System.out.println(line);
        if (capture != null) {
            capture.append(line).append('\n');
        }
    }

    /** Starts capturing into buffer, or stops when buffer is null. */
    static synchronized void capture(StringBuilder buffer) {
        capture = buffer;
    }

    private static String strip(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Drops '§' and whatever char follows; ChatColor.stripColor drops it only before a
            // valid code.
            if (c == '\u00a7') {
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
