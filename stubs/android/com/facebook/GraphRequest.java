// Stand-in for the Facebook SDK's GraphRequest: answers /me from the token's account, with the requested fields the permissions allow.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Builds the /me object locally instead of calling the Graph API, and returns nothing where
     * the SDK returns a GraphRequestAsyncTask; e-mail appears only with the email permission and a
     * non-empty stored address.
     */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            me.put("id", token.userId);
            String name = token.name.trim();
            int space = name.lastIndexOf(' ');
            String fields = parameters.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("name")) me.put("name", name);
                else if (field.equals("first_name")) me.put("first_name", space < 0 ? name : name.substring(0, space));
                else if (field.equals("last_name")) me.put("last_name", space < 0 ? "" : name.substring(space + 1));
                else if (field.equals("email") && token.permissions.contains("email") && !token.email.isEmpty())
                    me.put("email", token.email);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
