// Stand-in for Facebook Audience Network's AdError (the served SDK cannot run on the JVM).
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
