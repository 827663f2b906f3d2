package com.tallatix.model.manager;

/**
 * Results from an attempt to update local storage in a {@link ContentModelManager},
 * plus the row id, when applicable.
 */
public final class DbUpdateStatus {

    public final int status;
    /**
     * Set to -1 by ContentModelManager when no row id applies.
     */
    public final long dbRowId;

    public DbUpdateStatus(int status, long dbRowId) {
        this.status = status;
        this.dbRowId = dbRowId;
    }
}
