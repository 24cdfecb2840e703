package com.valbeza.lang;

import com.valbeza.runtime.OS;

import java.util.Date;
import java.util.Hashtable;

/**
 * Lets other threads run. On a Mac the yield is limited per thread.
 */
public class TimeSharer {
    static Hashtable lastYieldTimes = new Hashtable();

    /**
     * On Mac each thread yields at most once per MinYieldTime. Other platforms yield on every
     * call.
     */
    public static void yield() {
        if (OS.isMac()) {
            // Thread.toString holds name, priority and group, so threads matching in all three
            // share one timestamp. Entries are never removed.
            String thisThreadName = Thread.currentThread().toString();
            Date now = new Date();
            Date lastYieldTime = (Date)lastYieldTimes.get(thisThreadName);

            // yield if enough time has passed since the last yield
            if (lastYieldTime == null || lastYieldTime.getTime() + MinYieldTime <= now.getTime()) {
                // allow other threads to execute
                Thread.yield();

                // remember this time so we don't do it as often
                lastYieldTimes.put(thisThreadName, new Date());
            }
        } else {
            // allow other threads to execute
            Thread.yield();
        }
    }

    /**
     * Milliseconds.
     */
    final static int MinYieldTime = 50;

    private TimeSharer() {
    }

}
