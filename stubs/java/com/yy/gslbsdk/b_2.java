package com.yy.gslbsdk;

/**
 * Stand-in for the HTTP DNS SDK's (not public) lookup result, under the name its callers use:
 * a is the error code (0: resolved), b where the answer came from, c the addresses.
 */
public class b_2 {
    /** Error codes. */
    public static final int OK = 0;
    public static final int UNKNOWN_HOST = 1;
    /** Answer sources: this stand-in asks the platform's resolver. */
    public static final int FROM_LOCAL_DNS = 2;

    public int a = OK;
    public int b = FROM_LOCAL_DNS;
    public String[] c = new String[0];
}
