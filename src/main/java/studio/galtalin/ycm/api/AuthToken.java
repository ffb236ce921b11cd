package studio.galtalin.ycm.api;

/**
 * Pairs the previous page's token with the next page's; only the next one can be read back.
 */
public class AuthToken {
    private String prevPageToken;
    private String token;

    public AuthToken(String prevPageToken,String token) {
        this.prevPageToken = prevPageToken;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
