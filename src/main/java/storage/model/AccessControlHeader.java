/*
 * Lists four grant header kinds, each tied to a fixed name string returned by getHeaderName.
 */
package storage.model;

public enum AccessControlHeader {
    GRANT_READ("grantReadHeader"),
    GRANT_READ_ACP("grantReadAcpHeader"),
    GRANT_WRITE_ACP("grantWriteAcpHeader"),
    GRANT_FULL_CONTROL("grantFullControlHeader");

    public String headerName;

    private AccessControlHeader(String headerName) {
        this.headerName = headerName;
    }

    public String getHeaderName() {
        return this.headerName;
    }
}
