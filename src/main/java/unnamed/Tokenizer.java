package unnamed;

/**
 * Splits a text at a delimiter (CLDC has no StringTokenizer). Empty fields between two delimiters
 * are returned as ""; a delimiter at the very end adds no empty field, so countTokens counts what
 * nextToken gives.
 */
public final class Tokenizer {
    private String text;
    private String delimiter;
    private int position = 0;

    public Tokenizer(String text, String delimiter) {
        this.text = text;
        this.delimiter = delimiter;
    }

    public final boolean hasMoreTokens() {
        // Once position reaches the end nothing is left, so "" gives no token and "a,b," gives "a"
        // and "b".
        return position < text.length();
    }

    public final String nextToken() {
        if (!hasMoreTokens()) {
            // Reading past the last token throws rather than returning null.
            throw new RuntimeException("No more tokens");
        }
        int end = text.indexOf(delimiter, position);
        if (end == -1) {
            end = text.length();
        }
        String token = text.substring(position, end);
        // Steps over the whole delimiter, which may be longer than one character; after the last
        // token position passes the end.
        position = end + delimiter.length();
        return token;
    }

    public final int countTokens() {
        int count = 0;
        // Counts from the current position without moving it.
        int from = position;
        while (from < text.length()) {
            int end = text.indexOf(delimiter, from);
            from = end == -1 ? text.length() : end + delimiter.length();
            count++;
        }
        return count;
    }
}
