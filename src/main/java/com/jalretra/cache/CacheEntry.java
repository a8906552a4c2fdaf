/*
 * Pairs a cached value with its absolute expiry time in epoch milliseconds; both are set only by
 * the constructor.
 */
package com.jalretra.cache;

class CacheEntry{
    
    private Object obj = null;
    private long expiration = 0;
    
    CacheEntry(Object obj, long expiration){
        this.obj = obj;
        this.expiration = expiration;
    }
    
    Object getObject() {
        return obj;
    }
    
    long getExpiration() {
        return expiration;
    }
    
}
