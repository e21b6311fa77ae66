/*
 * Pairs a grantee with a delivered flag; getPermission always returns null, so permission adds
 * nothing to equality or hashing and prints as null.
 */
package storage.model;

import com.obs.services.model.Permission;

public class GrantAndPermission {
    public Grantee grantee;
    public boolean delivered;

    public GrantAndPermission() {
    }

    public Grantee getGrantee() {
        return this.grantee;
    }

    public Permission getPermission() {
        return null;
    }

    public boolean isDelivered() {
        return this.delivered;
    }

    public String toString() {
        return "GrantAndPermission [grantee=" + this.grantee + ", permission=" + this.getPermission() + ", delivered=" + this.delivered + "]";
    }

    public int hashCode() {
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; the final term
        // adds a constant 0 in the permission's place.
        result = 31 * result + (this.delivered?1231:1237);
        result = 31 * result + (this.grantee == null?0:this.grantee.hashCode());
        result = 31 * result + 0;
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
            GrantAndPermission other = (GrantAndPermission)obj;
            // Two grants are equal when their delivered flags match and their grantees are equal
            // or both null.
            if(this.delivered != other.delivered) {
                return false;
            } else {
                if(this.grantee == null) {
                    if(other.grantee != null) {
                        return false;
                    }
                } else if(!this.grantee.equals(other.grantee)) {
                    return false;
                }

                return true;
            }
        }
    }
}
