// Stand-in for the Facebook SDK's FacebookRequestError (the stand-in Graph request never fails).
package com.facebook;

public class FacebookRequestError {
}
