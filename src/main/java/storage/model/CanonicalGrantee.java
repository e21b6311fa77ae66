/*
 * Identifies a grantee by id with an optional display name.
 */
package storage.model;

public class CanonicalGrantee implements Grantee {
    public String id;
    public String displayName;

    public String getDisplayName() {
        return this.displayName;
    }

    public String getIdentifier() {
        return this.id;
    }

    public int hashCode() {
        // Hash and equality use only id, so two grantees with the same id but different display
        // names are equal and collapse to one entry in a set.
        int result = 1;
        result = 31 * result + (this.id == null?0:this.id.hashCode());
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
            CanonicalGrantee other = (CanonicalGrantee)obj;
            if(this.id == null) {
                if(other.id != null) {
                    return false;
                }
            } else if(!this.id.equals(other.id)) {
                return false;
            }

            return true;
        }
    }

    public String toString() {
        // The display name part is omitted when it is null.
        return "CanonicalGrantee [id=" + this.id + (this.displayName != null?", displayName=" + this.displayName:"") + "]";
    }
}
