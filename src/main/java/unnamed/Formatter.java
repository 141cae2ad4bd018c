/*
 * Replaces placeholders in text with a value.
 */
package unnamed;

public final class Formatter {
    /**
     * Replaces every occurrence of placeholder in text with value.
     */
    public static String replace(String text, String placeholder, String value) {
        StringBuffer buffer = new StringBuffer();
        int from = 0;
        int at;
        // Each match copies the text before it plus value, then resumes after the placeholder;
        // replace("a%b%", "%", "x") gives "axbx".
        while ((at = text.indexOf(placeholder, from)) != -1) {
            buffer.append(text.substring(from, at)).append(value);
            from = at + placeholder.length();
        }
        return buffer.append(text.substring(from)).toString();
    }
}
