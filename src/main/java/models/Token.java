/*
 * Immutable type and value pair; toString joins them with one space, so type "Bearer" and token
 * "abc" give "Bearer abc".
 */
package models;

public class Token {
    private final String type;
    private final String token;

    public Token(String type, String token) {
        this.type = type;
        this.token = token;
    }

    /**
     * The Authorization header value, e.g. "Bearer 3f2a...".
     */
    @Override
    public String toString() {
        return String.format("%s %s", type, token);
    }
}
