import java.util.Hashtable;

/**
 * The ObjectCache implements a simple key-value pair Hashtable, and is used
 * to store commonly used data within the application.
 */
public final class ObjectCache {
    private Hashtable entries = new Hashtable();
    private ObjectCache() {
    }
    /**
     * The instance is created lazily and without synchronization.
     */
    public static ObjectCache getInstance() {
        if (null == m_hInstance) {
            m_hInstance = new ObjectCache();
        }
        return m_hInstance;
    }
    public final void put(final String key, final Object value) {
        // Before every insert, if free memory is under 10000 bytes, all entries are dropped first.
        // The new entry is still stored afterwards.
        this.trimIfLow();
        entries.put(key, value);
    }
    public final void trimIfLow() {
        final long freeMem = Runtime.getRuntime().freeMemory();
        if (freeMem < 10000) {
            entries.clear();
            System.gc();
        }
    }
    /**
     * Always clears everything, whatever the value of all.
     */
    public final void clear(final boolean all) {
        entries.clear();
        System.gc();
    }
    public final Object get(String key) {
        return entries.get(key);
    }
    private static ObjectCache m_hInstance = null;
}
