/*
 * Hands out single-permit semaphores used as non-reentrant locks: one per thread through a
 * ThreadLocal, one per tag object in a shared map, and one common instance. Callers lock with a
 * try or acquire method, later call the matching release method, and clear entries they no longer
 * need.
 */
package symetia.copper.coppercity.utils;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 *  Semaphore 辅助类
 */
public class SemaphoreUtil {

    private static final ThreadLocal<Semaphore> THREAD_SEMAPHORE = new ThreadLocal<>();
    /**
     * Plain HashMap keyed by the tag's equals and hashCode. Each read and write below happens
     * while holding the SemaphoreUtil class lock.
     */
    private static final HashMap<Object, Semaphore> FRAGMENT_SEMAPHORE_MAPPING = new HashMap<>();
    private static final Semaphore mCommonSignal = new Semaphore(1);

    /**
     * ThreadLock
     *
     * @return true 加锁成功 or false 加锁失败
     */
    public static boolean tryThreadLock() {
        Semaphore semaphore = THREAD_SEMAPHORE.get();
        if (semaphore == null) {
            semaphore = new Semaphore(1);
            THREAD_SEMAPHORE.set(semaphore);
        }
        // Non-blocking and non-reentrant: a second call on the same thread before a release
        // returns false.
        return semaphore.tryAcquire();
    }

    /**
     * @return true 加锁成功 or false 加锁失败
     */
    public static synchronized boolean tryLockForTag(Object tag) {
        Semaphore semaphore = FRAGMENT_SEMAPHORE_MAPPING.get(tag);
        if (semaphore == null) {
            semaphore = new Semaphore(1);
            FRAGMENT_SEMAPHORE_MAPPING.put(tag, semaphore);
        }
        return semaphore.tryAcquire();
    }

    public static void acquireLockForTag(Object tag) throws InterruptedException {
        Semaphore semaphore;
        synchronized (SemaphoreUtil.class) {
            semaphore = FRAGMENT_SEMAPHORE_MAPPING.get(tag);
            if (semaphore == null) {
                semaphore = new Semaphore(1);
                FRAGMENT_SEMAPHORE_MAPPING.put(tag, semaphore);
            }
        }
        // Waits outside the synchronized block, so the class lock stays free for
        // releaseIfNecessaryForTag, which needs it to hand the permit back.
        semaphore.acquire();
    }

    /**
     * 如有必要则 释放 Thread lock
     *
     */
    public static void releaseIfNecessaryForThreadLock() {
        Semaphore semaphore = THREAD_SEMAPHORE.get();
        // Releasing only when no permit is left keeps the count at one at most, so extra release
        // calls do nothing.
        if (semaphore != null && semaphore.availablePermits() <= 0) {
            semaphore.release();
        }
    }

    /**
     * 释放tag锁
     *
     */
    public static synchronized void releaseIfNecessaryForTag(Object tag) {
        Semaphore semaphore = FRAGMENT_SEMAPHORE_MAPPING.get(tag);
        if (semaphore != null && semaphore.availablePermits() <= 0) {
            semaphore.release();
        }
    }

    public static void clearThreadLock() {
        THREAD_SEMAPHORE.remove();
    }

    public static synchronized void clearLockForTag(Object tag) {
        // A later lock call for this tag creates a fresh semaphore, independent of any holder of
        // the removed one.
        FRAGMENT_SEMAPHORE_MAPPING.remove(tag);
    }

    public static Semaphore getCommonSemaphore() {
        return mCommonSignal;
    }

}
