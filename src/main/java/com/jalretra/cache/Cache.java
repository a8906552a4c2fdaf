/*
 * Holds key-to-value entries with an expiry time and fetches missing or expired values through a
 * CacheLoader. Each constructor adds the new cache to a static list so clearAll can empty every
 * cache at once, and that list keeps the caches reachable. Values primed with put skip the loader
 * but expire in the same way as loaded ones.
 */
package com.jalretra.cache;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class Cache {
    
    private static final List allCaches = 
        Collections.synchronizedList(new LinkedList());
    
    private static final Logger cat = Logger.getLogger(Cache.class);
    
    public static void clearAll(){
        int size;
        // Iterating a synchronizedList requires holding the list's own lock by hand, or a
        // concurrent add from a constructor could break the iterator.
        synchronized (allCaches) {
            Iterator i = allCaches.iterator();
            while (i.hasNext()){
                Cache c = (Cache) i.next();
                c.clear();
            }
            size = allCaches.size();
        }
        cat.info("Cleared " + size + " caches");
    }
        
    private Hashtable cache = null;
    private CacheLoader loader = null;
    /**
     * Milliseconds: 1000 * 60 * 30 = 1,800,000.
     */
    private long defaultTimeToLive = 1000 * 60 * 30; // 30 minutes
    
    public Cache(CacheLoader loader){
        if (loader == null){
            throw new IllegalArgumentException("CacheLoader cannot be null.");
        }
        cache = new Hashtable();
        this.loader = loader;
        
        Cache.allCaches.add(this);
    }
    
    public Cache(CacheLoader loader, long defaultTimeToLive){
        if (loader == null){
            throw new IllegalArgumentException("CacheLoader cannot be null.");
        }
        // Zero or a negative time to live would make each entry expire as soon as it is stored.
        if (defaultTimeToLive < 1){
            throw new IllegalArgumentException("TimeToLive must be positive.");
        }
        cache = new Hashtable();
        this.loader = loader;
        this.defaultTimeToLive = defaultTimeToLive;
        
        Cache.allCaches.add(this);
    }
    
    public Object get(Object key) throws CacheException {
        return(this.get(key, null));
    }

    public void remove(Object key){
        cache.remove(key);
    }
    
    /*
     * Prime the cache with an object to be returned when the given key is requested.  
     * This method bypasses the CacheLoader implementation.     
     */
    public void put(Object key, Object obj) throws CacheException {
        try {
            // A null key makes Hashtable throw, and that failure is logged and rethrown as
            // CacheException.
            this.cache.put(key, new CacheEntry(obj, System.currentTimeMillis()+this.defaultTimeToLive));
        } catch (Exception e) {
            cat.error("Exception adding new object", e);
            throw new CacheException("Exception adding new object", e);
        }
    }
    
    
    public Object get(Object key, Object args) throws CacheException {
        
        Object obj = null;
        // A null key fails here with an unwrapped NullPointerException. A null value from the
        // loader is still stored inside an entry, so it is returned without reloading until it
        // expires.
        CacheEntry entry = (CacheEntry)this.cache.get(key);
        if (entry == null) {
            obj = this.loader.load(key, args);
            this.cache.put(key, new CacheEntry(obj, System.currentTimeMillis()+this.defaultTimeToLive));
        } else {
            obj = entry.getObject();
            
            long now = System.currentTimeMillis();
            // An entry counts as expired only once the current time is strictly past its expiry,
            // e.g. stored at time 0 with the default TTL, it is still served at 1,800,000.
            if (now > entry.getExpiration()) {

                // Threads holding the same expired entry take its lock in turn, so the loader runs
                // for only one of them at a time.
                synchronized (entry) {
                    if (now > entry.getExpiration()) {
                        this.cache.remove(key);
                        obj = this.loader.load(key, args);
                        this.cache.put(key, new CacheEntry(obj, System.currentTimeMillis()+this.defaultTimeToLive));
                    }
                }
            }
        }
        
        return obj;
        
    }
    
    public void clear(){
        this.cache.clear();
    }
}
