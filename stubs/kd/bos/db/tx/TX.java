// Stand-in for the host platform's transactions.
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    /**
     * Starts a new transaction on this thread; the calls made until its handle closes share it.
     */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
