// Stand-in for greenDAO 1.3's de.greenrobot.dao.DaoException.
package de.greenrobot.dao;

public class DaoException extends RuntimeException {

    public DaoException(String message) {
        super(message);
    }

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}
