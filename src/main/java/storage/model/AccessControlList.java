/*
 * Holds a set of grants plus an initialized flag and prints itself by joining each grant's text.
 * The nine CANNED_ACL constants are separate, empty instances shared program-wide.
 */
package storage.model;

import com.obs.services.model.Owner;

import java.util.HashSet;
import java.util.Set;

public class AccessControlList extends ResultBase {
    public static final AccessControlList CANNED_ACL_FIRST = new AccessControlList();
    public static final AccessControlList CANNED_ACL_SECOND = new AccessControlList();
    public static final AccessControlList CANNED_ACL_THIRD = new AccessControlList();
    public static final AccessControlList CANNED_ACL_FOURTH = new AccessControlList();
    public static final AccessControlList CANNED_ACL_FIFTH = new AccessControlList();
    public static final AccessControlList CANNED_ACL_SIXTH = new AccessControlList();
    public static final AccessControlList CANNED_ACL_SEVENTH = new AccessControlList();
    public static final AccessControlList CANNED_ACL_EIGHTH =new AccessControlList();
    public static final AccessControlList CANNED_ACL_NINTH = new AccessControlList();
    public boolean initialized;
    public Set<GrantAndPermission> grants;

    /**
     * Always null here, so toString reports owner=null.
     */
    public Owner getOwner() {
        return null;
    }

    public Set<GrantAndPermission> getGrants() {
        // Created lazily so a list with no grants still returns an empty, modifiable set.
        if(this.grants == null) {
            this.grants = new HashSet<>();
        }

        return this.grants;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public String toString() {
        StringBuilder grantStr = new StringBuilder();
        grantStr.append("[");

        GrantAndPermission[] grantArray = this.getGrantsArray();
        int count = grantArray.length;

        for(int index = 0; index < count; ++index) {
            GrantAndPermission grant = grantArray[index];
            // Every grant, including the last, is followed by a comma, e.g. two grants give
            // "[g1,g2,]"; HashSet order is not fixed.
            grantStr.append(grant.toString()).append(",");
        }

        grantStr.append("]");
        return "AccessControlList [owner=" + this.getOwner() + ", grants=" + grantStr.toString() + "]";
    }

    public GrantAndPermission[] getGrantsArray() {
        // Returns a copy as an array; changing it leaves the set unchanged.
        return this.getGrants().toArray(new GrantAndPermission[this.getGrants().size()]);
    }
}
