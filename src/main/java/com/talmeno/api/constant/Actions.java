/*
 * Holds two distinct integer flag constants, 1 and 2, named for SDK pay and check.
 */
package com.talmeno.api.constant;

public class Actions {

    public final static int SDK_PAY_FLAG = 1;
    public final static int SDK_CHECK_FLAG = 2;

}
