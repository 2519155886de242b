/*
 * Prints a message plus an extra newline to standard output only while the shared static isDubug
 * flag is true.
 */
package com.rentemex.utils;

public class CustomLog {

    public static boolean isDubug = true;

    public static void ShowLog(String log) {
        if (isDubug) {
            System.out.println(log+"\n");
        }
    }

}
