/*
 * Stand-in for the Getui GTC dynamic-config listener that also hears exceptions
 * (obfuscated name d; outside code, not served by any registry).
 */
package com.getui.gtc.dyc.b;

public abstract class d implements c {

    public abstract void a(Exception e);
}
