package com.jalretra.dao;

import com.jalretra.ResourceAccessException;

/**
 * Raised by the DAOs when a data source can't be reached or a statement fails.
 * The cause goes through the super constructor: ResourceAccessException.initCause throws.
 */
public class DAOException extends ResourceAccessException {

    public DAOException(String msg) {
        super(msg);
    }

    public DAOException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DAOException(Throwable cause) {
        super(cause);
    }
}
