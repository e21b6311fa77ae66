/*
 * Adds an owner id and an enabled flag, which starts as true, to the response fields.
 */
package storage.model;

public class OwnerInfo extends ResponseBase {
    public String ownerId;
    public boolean enabled;

    public OwnerInfo() {
        this.enabled = true;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
