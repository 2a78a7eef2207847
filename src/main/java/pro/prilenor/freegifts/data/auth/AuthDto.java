package pro.prilenor.freegifts.data.auth;

/**
 * Answer of the token request.
 */
public class AuthDto {
    /**
     * AuthManager stores this value, and isAuth() reports whether one has been saved.
     */
    private String token;

    public String getToken() {
        return token;
    }
}
