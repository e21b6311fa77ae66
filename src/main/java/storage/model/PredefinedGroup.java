/*
 * Lists the predefined grantee groups; getName returns the constant's own name.
 */
package storage.model;

public enum PredefinedGroup {
    ALL_USERS,
    @Deprecated
    AUTHENTICATED_USERS,
    LOG_DELIVERY;

    private PredefinedGroup(){

    }

    public String getName() {
        return this.name();
    }
}
