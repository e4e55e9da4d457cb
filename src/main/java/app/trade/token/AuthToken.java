/*
 * Holds a single token string, set by the constructor and exposed as a public field.
 */
package app.trade.token;

public class AuthToken {

    public String token;

    public AuthToken(String token) {
        this.token = token;
    }
}
