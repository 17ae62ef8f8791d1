// Stand-in for the Facebook SDK's AccessToken: the signed-in account (standin.signin.facebook) and its granted permissions.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    final String userId, email, name;
    final Set<String> permissions;

    public AccessToken(String userId, String email, String name, Collection<String> permissions) {
        this.userId = userId;
        this.email = email;
        this.name = name;
        this.permissions = new HashSet<>(permissions);
    }
}
