/*
 * A Runnable that also reports an integer priority to whoever schedules it.
 */
package com.ixvilin.application.thread;

public interface PriorityRunnable extends Runnable {
    public int getPriority();
}
