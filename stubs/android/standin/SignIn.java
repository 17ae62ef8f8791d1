// Stand-in support for the sign-in SDK stand-ins: the account a provider's page would give (setting standin.signin.<provider>).
package standin;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class SignIn {
    private SignIn() {}

    /** {id, email, name} from standin.signin.<provider> = "id|email|name", or null (the user cancelled). */
    public static String[] account(String provider) {
        String s = System.getProperty("standin.signin." + provider);
        if (s == null) return null;
        String[] p = s.split("\\|", -1);
        return new String[]{p[0], p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : ""};
    }

    public static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** An unsigned JWT ("alg":"none") carrying the claims. */
    public static String jwt(JSONObject claims) {
        return b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(claims.toString()) + ".";
    }

    public static JSONObject jwtClaims(String jwt) throws Exception {
        return new JSONObject(new String(Base64.decode(jwt.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
    }
}
