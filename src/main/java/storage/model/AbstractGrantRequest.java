/*
 * Base for requests that grant access, carrying an optional ACL, an object version and a map from
 * grant header type to grantee identifiers.
 */
package storage.model;

import com.obs.services.model.HttpMethodEnum;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractGrantRequest extends OwnerInfo {
    public AccessControlList acl;
    public String versionId;
    public Map<AccessControlHeader, Set<String>> grantHeaders;

    public AbstractGrantRequest() {
        // Such requests default to PUT through the method field from ResponseBase.
        this.method = HttpMethodEnum.PUT;
    }

    public AccessControlList getAcl() {
        return this.acl;
    }



    public EncryptionConfig getEncryptionConfig() {
        return null;
    }

    public LoggingConfig getLoggingConfig() {
        return null;
    }

    public Set<String> getGrantHeaderValues(AccessControlHeader header) {
        Set<String> value = this.getGrantHeaders().get(header);
        // A missing header yields a new empty set that is not stored, so adding to it registers
        // nothing.
        return value == null?new HashSet<>():value;
    }

    public Set<AccessControlHeader> getGrantHeaderTypes() {
        return this.getGrantHeaders().keySet();
    }

    public Map<AccessControlHeader, Set<String>> getGrantHeaders() {
        if(this.grantHeaders == null) {
            this.grantHeaders = new HashMap<>();
        }

        return this.grantHeaders;
    }

    public String getVersionId() {
        return this.versionId;
    }
}
