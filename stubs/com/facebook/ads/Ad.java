// Stand-in for Facebook Audience Network's Ad (the served SDK cannot run on the JVM).
package com.facebook.ads;

public interface Ad {
}
