/*
 * Defines the identifier string by which a grant recipient is named.
 */
package storage.model;

public interface Grantee {
    String getIdentifier();
}
