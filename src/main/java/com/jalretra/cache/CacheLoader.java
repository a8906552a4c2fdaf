package com.jalretra.cache;

public interface CacheLoader {
    /**
     * Loads the value.  This method is called if a value is
     * requested that is not held by this Cache or has expired.
     * Implementors should devote care to thread safety.
     */
    Object load(Object key, Object args) throws CacheException;
    
}
