package com.wellaza.jbsf.b.b;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;

/**
 * The delay method: holds a worker for some seconds or until unblockDelays.
 */
@ConfigurationDefinition(a.class)
public class b implements JbsfMethod {

    private static final Object LOCK = new Object();
    private static long releases;

    @Override
    public Object handleRequest(JbsfConfiguration config) {
        long deadline = System.currentTimeMillis() + ((a) config).seconds * 1000L;
        synchronized (LOCK) {
            long released = releases;
            long left;
            while ((released == releases) && ((left = deadline - System.currentTimeMillis()) > 0)) {
                try {
                    LOCK.wait(left);
                } catch (InterruptedException ex) {
                    // a delay outlives a timeout, as a stuck worker does
                }
            }
        }
        return EMPTY_BODY;
    }

    static void a() {
        synchronized (LOCK) {
            releases++;
            LOCK.notifyAll();
        }
    }
}
