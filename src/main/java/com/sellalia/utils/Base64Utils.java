/*
 * Converts strings to and from Base64 using Android's DEFAULT flags, which break encoded output
 * into lines; the bytes use the platform charset.
 */
package com.sellalia.utils;

import android.util.Base64;

public class Base64Utils {

    public static String decode(String encodedStr){
        byte[]bytes = Base64.decode(encodedStr.getBytes(), Base64.DEFAULT);
        return new String(bytes);
    }

    public static String encode(String source){
        return Base64.encodeToString(source.getBytes(), Base64.DEFAULT);
    }

}
