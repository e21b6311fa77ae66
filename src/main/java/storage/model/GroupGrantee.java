/*
 * Names a grantee by a predefined group, with shared constants for the three groups; its
 * identifier is the group's enum name, or null when no group is set.
 */
package storage.model;

public class GroupGrantee implements Grantee {
    public static final GroupGrantee ALL_USERS_GRANTEE = new GroupGrantee(PredefinedGroup.ALL_USERS);
    @Deprecated
    public static final GroupGrantee AUTHENTICATED_USERS_GRANTEE = new GroupGrantee(PredefinedGroup.AUTHENTICATED_USERS);
    public static final GroupGrantee LOG_DELIVERY_GRANTEE = new GroupGrantee(PredefinedGroup.LOG_DELIVERY);

    public PredefinedGroup group;

    /**
     * Leaves group null, so getIdentifier returns null and toString prints "GroupGrantee [null]".
     */
    public GroupGrantee() {
    }

    public GroupGrantee(PredefinedGroup group) {
        this.group = group;
    }

    public PredefinedGroup getGroup() {
        return this.group;
    }

    public String getIdentifier() {
        return this.group == null?null:this.group.getName();
    }

    public int hashCode() {
        int result = 1;
        // Hashes and compares only the group; as an enum it is compared with !=, so two instances
        // for one group are equal.
        result = 31 * result + (this.group == null?0:this.group.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj == null) {
            return false;
        } else if(this.getClass() != obj.getClass()) {
            return false;
        } else {
            GroupGrantee other = (GroupGrantee)obj;
            if(this.group != other.group) {
                return false;
            } else {
                return true;
            }
        }
    }

    public String toString() {
        return "GroupGrantee [" + this.group + "]";
    }
}
