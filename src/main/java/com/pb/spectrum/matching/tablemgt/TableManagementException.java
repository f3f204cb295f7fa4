/*
 * Checked exception for table-management failures; each of its four constructors passes its
 * message and cause straight to Exception and adds no state.
 */
package com.pb.spectrum.matching.tablemgt;

/**
 * Base checked exception of table management.
 */
public class TableManagementException extends Exception {
    public TableManagementException() {
    }

    public TableManagementException(String message) {
        super(message);
    }

    public TableManagementException(Throwable cause) {
        super(cause);
    }

    public TableManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
