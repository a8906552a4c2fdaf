package com.jalretra.cache;

import com.jalretra.ResourceAccessException;

/**
 * Raised when a cache can't load or hold an object.
 */
public class CacheException extends ResourceAccessException {

    public CacheException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
