// Stand-in for SpiderMan (com.simple.spiderman): shows no crash screen and leaves the default
// uncaught-exception handler chain as it is.
package com.simple.spiderman;

import android.content.Context;

public class SpiderMan {
    public static void init(Context context) {
    }
}
