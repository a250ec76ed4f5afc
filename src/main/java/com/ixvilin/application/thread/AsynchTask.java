/*
 * Runs the subclass's doInBackground as a PriorityRunnable with a default priority of 0.
 */
package com.ixvilin.application.thread;

public abstract class AsynchTask implements PriorityRunnable{

    public abstract void doInBackground();

    @Override
    public void run() {
        doInBackground();
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
