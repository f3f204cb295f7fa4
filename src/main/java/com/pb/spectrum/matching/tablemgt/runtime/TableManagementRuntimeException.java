package com.pb.spectrum.matching.tablemgt.runtime;

import com.pb.spectrum.matching.tablemgt.TableManagementException;

/**
 * A TableManagementRuntimeException is thrown when there is a problem accessing or manipulating an object in a
 * {@link com.pb.spectrum.matching.tablemgt.runtime.LibraryRuntime} object at runtime.
 *
 */
public class TableManagementRuntimeException extends TableManagementException {
    /**
     * Creates a new TableManagementRuntimeException object.
     */
    public TableManagementRuntimeException()
    {
    }

    /**
     * Creates a new TableManagementRuntimeException object.
     *
     * @param message message summarizing the exception
     */
    public TableManagementRuntimeException(String message)
    {
        // Message-only form; no cause is attached.
        super(message);
    }

    /**
     * Creates a new TableManagementRuntimeException object.
     *
     * @param cause a previous exception
     */
    public TableManagementRuntimeException(Throwable cause)
    {
        // Wraps an earlier failure; how the message is derived is left to
        // TableManagementException.
        super(cause);
    }

    /**
     * Creates a new TableManagementRuntimeException object.
     *
     * @param message message summarizing the exception
     * @param cause a previous exception
     */
    public TableManagementRuntimeException(
            String message,
            Throwable cause)
    {
        // Keeps both the summary and the original failure, so callers can reach the cause.
        super(message, cause);
    }
}
