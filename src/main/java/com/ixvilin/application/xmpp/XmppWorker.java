/*
 * Runs one background thread that takes tasks from a shared queue and either sends a Smack packet
 * over the connection or runs a Runnable. Producers call the add methods from any thread; each
 * builds a Task that packs type, priority and flags into one int, and addTaskQueue inserts it
 * under the queue's monitor and notifies the worker. The worker takes the first due task in queue
 * order, waits for the nearest due time otherwise, and holds work back while the connection is not
 * authenticated unless the head task carries FLAG_NO_NEED_CONNECTED. As the connection's listener
 * it drops queued tasks on close, and stop pushes a null marker to the head to end the loop.
 * createInstance must run before getInstance returns a worker, and start begins processing.
 */
package com.ixvilin.application.xmpp;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 一个处理XMPP的Runnable实现。实现了一个队列用来发送Packet和执行Runnable接口
 */
public class XmppWorker implements Runnable, ConnectionListener {
    /**
     * Task type codes, kept in the low four bits of Task.flags; a task of any other type is taken
     * from the queue and skipped by run.
     */
    public static final int TASK_STOP = 0;
    public static final int TASK_SEND_PACKET = 1;
    public static final int TASK_RUNABLE = 2;

    /**
     * Priorities fill bits 4 to 7 of Task.flags; a smaller number is placed earlier by
     * addTaskQueue, and values outside 0 to 15 are clamped.
     */
    public static final int PRIORITY_HIGH = 0;
    public static final int PRIORITY_NORMAL = 8;
    public static final int PRIORITY_LOW = 15;

    /**
     * Placement and lifetime flags; with the two below they occupy bits 8 to 11, which the 0xff00
     * mask in Task keeps.
     */
    public static final int FLAG_MOVE_FIRST = 0x100;
    public static final int FLAG_CHECK_DUPLICATE = 0x200;
    /**
     * 任务的这个标志，连接断开时不删除
     */
    public static final int FLAG_DONOT_REMOVE_ON_DISCONNECT = 0x400;
    /**
     * 任务的这个标志，不要求连接
     */
    public static final int FLAG_NO_NEED_CONNECTED = 0x800;

    private static final String TAG = XmppWorker.class.getSimpleName();

    /**
     * One queued unit of work: the packed flags, the earliest wall-clock time it may run, and the
     * Packet or Runnable to act on.
     */
    private class Task {
        private int flags;
        long time;
        Object param;

        /**
         * 类型:4位,优先级:4位,标志:8位
         */
        public Task(int type, int priority, int flag, long delay) {
            // Example: type 2, priority 8 and FLAG_MOVE_FIRST give 0x2 | 0x80 | 0x100 = 0x182; a
            // priority of 20 is first clamped to 15 so it cannot spill into the flag bits.
            flags = type & 0x0f;
            if (priority < 0) {
                priority = 0;
            } else if (priority > 0x0f) {
                priority = 0x0f;
            }
            flags |= (priority << 4) & 0xf0;
            flags |= flag & 0xff00;
            // Due time in milliseconds since the epoch; a delay of 0 makes the task due at once.
            time = System.currentTimeMillis() + delay;
        }

        int getType() {
            return flags & 0x0f;
        }

        int getPriority() {
            return (flags >> 4) & 0x0f;
        }

        /**
         * Returns the whole packed word, so callers test a flag with a mask rather than by
         * equality.
         */
        int getFlag() {
            return flags;
        }
    }

    /**
     * Single shared worker; run clears it when its loop ends so a later createInstance builds a
     * new one.
     */
    private static XmppWorker instance;

    /**
     * Only the first call constructs the worker and registers it as connection listener; later
     * calls return the existing one and ignore their argument until the instance is cleared.
     */
    public static XmppWorker createInstance(Connection connection) {
        if (instance == null) {
            instance = new XmppWorker(connection);
            connection.addConnectionListener(instance);
        }
        return instance;
    }

    public static XmppWorker getInstance() {
        return instance;
    }

    private XmppWorker(Connection connection) {
        this.connection = connection;
    }

    /**
     * Each call starts another daemon thread over the same queue; being a daemon, it does not keep
     * the process alive.
     */
    public void start() {
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Clearing running and pushing a null task to the head wakes the worker, which sees the null
     * at the front and leaves the loop even if other tasks remain.
     */
    public void stop() {
        running = false;
        addTaskQueue(null, FLAG_MOVE_FIRST);
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            Task task = null;
            synchronized (queue) {
                // With nothing queued the worker blocks until addTaskQueue notifies, then rechecks
                // from the top.
                if (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Only the head task decides whether to proceed; a null head is the marker placed
                // by stop.
                task = queue.getFirst();
                if (!running || task == null) {
                    break;
                }
                // While the connection is not authenticated, work proceeds only if the head task
                // has FLAG_NO_NEED_CONNECTED; otherwise the worker sleeps up to 30 s or until a
                // task is added.
                if (connection.isAuthenticated() || (task.getFlag() & FLAG_NO_NEED_CONNECTED) != 0) {
                    task = null;
                    long cur = System.currentTimeMillis();
                    long waitTime = Long.MAX_VALUE;
                    // Takes the first task in queue order whose due time has passed, tracking the
                    // shortest remaining delay. Example: with remaining delays of 200 ms and 50 ms
                    // and none due, the worker waits 50 ms.
                    Iterator<Task> iter = queue.iterator();
                    while (iter.hasNext()) {
                        Task t = iter.next();
                        long timeout = t.time - cur;
                        if (timeout <= 0) {
                            task = t;
                            iter.remove();
                            break;
                        }
                        if (timeout < waitTime) {
                            waitTime = timeout;
                        }
                    }
                    if (task == null) {
                        if (waitTime <= 0) {
                            waitTime = 500;
                        }
                        try {
                            queue.wait(waitTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                } else {
                    try {
                        queue.wait(30 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }
            Log.v(TAG, "run:" + task);
            if (!running || task == null) {
                break;
            }
            // Runs outside the lock, so producers and connection callbacks are not blocked while a
            // task runs. An exception from a runnable task is logged and the loop goes on; one from
            // sending a packet escapes run and ends the thread.
            switch (task.getType()) {
                case TASK_SEND_PACKET:
                    if (task.param instanceof Packet) {
                        Packet packet = (Packet) task.param;
                        connection.sendPacket(packet);
                    }
                    break;
                case TASK_RUNABLE:
                    if (task.param instanceof Runnable) {
                        Runnable r = (Runnable) task.param;
                        try {
                            r.run();
                        } catch (RuntimeException e) {
                            Log.e(TAG, "task failed", e);
                        }
                    }
                    break;
            }
        }
        // Clearing the static reference lets createInstance make a fresh worker after this one
        // ends.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Without FLAG_CHECK_DUPLICATE the task goes to the head if FLAG_MOVE_FIRST is set and to the
     * tail otherwise. With it, the whole queue is scanned: a same-type task holding the identical
     * param object cancels the insert, and otherwise the task goes before the first entry with a
     * larger priority number, or equal priority and later due time, unless FLAG_MOVE_FIRST already
     * chose the head.
     */
    private void addTaskQueue(Task task, int flag) {
        synchronized (queue) {
            int index = -1;
            if ((flag & FLAG_MOVE_FIRST) == FLAG_MOVE_FIRST) {
                index = 0;
            }
            if ((flag & FLAG_CHECK_DUPLICATE) == FLAG_CHECK_DUPLICATE) {
                // Example: queued priorities 0, 8, 15 and a new priority-8 task due now; the older
                // 8 is due no later, so the first larger number is 15 and index becomes 2.
                for (int i = 0; i < queue.size(); ++i) {
                    Task t = queue.get(i);
                    if ((flag & FLAG_CHECK_DUPLICATE) == FLAG_CHECK_DUPLICATE) {
                        // Returns without inserting when a task of the same type with this same
                        // param object is already queued.
                        if (t.getType() == task.getType() && t.param == task.param) { // 是同一个Runnable
                            // Notifies even though nothing was added, so the worker still rechecks
                            // the queue.
                            queue.notify();
                            return;
                        }
                    }
                    if (t.getPriority() > task.getPriority()) {
                        if (index == -1) {
                            index = i;
                        }
                        if ((flag & FLAG_CHECK_DUPLICATE) == 0) {
                            break;
                        }
                    } else if (t.getPriority() == task.getPriority() && t.time > task.time) {
                        if (index == -1) {
                            index = i;
                        }
                        if ((flag & FLAG_CHECK_DUPLICATE) == 0) {
                            break;
                        }
                    }
                }
            }
            if (index == -1) {
                queue.add(task);
            } else {
                queue.add(index, task);
            }
            queue.notify();
        }
    }

    /**
     * Normal priority, no flags and no delay: appended at the tail and due at once.
     */
    public void addRunnableQueue(Runnable runnable) {
        addRunnableQueue(PRIORITY_NORMAL, 0, 0, runnable);
    }

    public void addRunnableQueue(int prority, Runnable runnable) {
        addRunnableQueue(prority, 0, 0, runnable);
    }

    public void addRunnableQueue(int priority, int flag, Runnable r) {
        Task task = new Task(TASK_RUNABLE, priority, flag, 0);
        task.param = r;
        addTaskQueue(task, flag);
    }

    /**
     * The flag both sets the task's stored bits and steers placement; the delay is added to the
     * current time.
     */
    public void addRunnableQueue(int priority, int flag, long delay, Runnable r) {
        Task task = new Task(TASK_RUNABLE, priority, flag, delay);
        task.param = r;
        addTaskQueue(task, flag);
    }

    public void addQueueSendPacket(int priority, int flag, Packet packet) {
        Task task = new Task(TASK_SEND_PACKET, priority, flag, 0);
        task.param = packet;
        addTaskQueue(task, 0);
    }

    public void addQueueSendPacket(int priority, Packet packet) {
        addQueueSendPacket(priority, 0, packet);
    }

    public void addQueueSendPacket(Packet packet) {
        Task task = new Task(TASK_SEND_PACKET, PRIORITY_NORMAL, 0, 0);
        task.param = packet;
        addTaskQueue(task, 0);
    }

    @Override
    public void connectionClosed() {
        // Drops every queued task without FLAG_DONOT_REMOVE_ON_DISCONNECT; null entries are kept,
        // so a pending stop marker survives.
        synchronized (queue) {
            Iterator<Task> iter = queue.iterator();
            while (iter.hasNext()) {
                Task t = iter.next();
                if (t != null && (t.getFlag() & FLAG_DONOT_REMOVE_ON_DISCONNECT) == 0) {
                    iter.remove();
                }
            }
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // Handled like a normal close.
        connectionClosed();
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    /**
     * 释放资源
     */
    public static void destroy() {
        // Stops the worker's loop and clears the reference at once, so getInstance returns null
        // even before the thread exits.
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    private Connection connection;
    /**
     * Set by run and cleared by stop; the loop checks it again after leaving the lock.
     */
    private boolean running;
    /**
     * Shared task list; its monitor guards every access and is the object the worker waits on.
     */
    private LinkedList<Task> queue = new LinkedList<Task>();
}
