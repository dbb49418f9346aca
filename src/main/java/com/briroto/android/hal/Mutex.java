package com.briroto.android.hal;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Reentrant lock: the thread holding it may block on it again.
 */
public class Mutex extends ReentrantLock
{
    public void block()
    {
        lock();
    }

    public void unblock()
    {
        unlock();
    }
}
