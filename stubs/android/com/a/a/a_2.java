/*
 * Stand-in for an outside crash-reporting/analytics kit that is not available to this build.
 * It is a plain marker object: the app only creates one and hands it to a.a.a.a.c.a.
 */
package com.a.a;

public class a_2 {
    public a_2() {
    }
}
