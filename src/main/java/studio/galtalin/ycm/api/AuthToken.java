package studio.galtalin.ycm.api;

/**
 * Pairs an API key with a page token; only the token can be read back.
 */
public class AuthToken {
    private String apiKey;
    private String token;

    public AuthToken(String key,String token) {
        this.apiKey = key;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
