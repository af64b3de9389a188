package com.galtefen.vdp.lock.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.lock.helper.LockHelper;

/**
 * A lock held in the cache: a session's lock on some properties (their URIs) of a resource, until its
 * expiration; domainLockURI names its database row when it has one.
 */
public class Lock implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> properties;

    private final String sessionId;

    private Date expiration;

    private final String userURI;

    private String domainLockURI;

    public Lock(List<String> properties, String sessionId, Date expiration, IUser user) {
        this.properties = new ArrayList<String>(properties);
        this.sessionId = sessionId;
        this.expiration = expiration;
        this.userURI = user == null ? null : ProtocolURIHelper.getResourceUri(user);
    }

    public List<String> getProperties() {
        return properties;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public String getUserURI() {
        return userURI;
    }

    public String getDomainLockURI() {
        return domainLockURI;
    }

    public void setDomainLockURI(String domainLockURI) {
        this.domainLockURI = domainLockURI;
    }

    /** True for a lock taken through the SDK (see LockHelper.getSessionIdSDK). */
    public boolean isSDK() {
        return sessionId != null && sessionId.startsWith(LockHelper.SDK_SESSION_PREFIX);
    }

    /** True when the lock covers one of the properties; null properties stand for any. */
    public boolean overlaps(List<String> otherProperties) {
        if (otherProperties == null) {
            return true;
        }
        for (String property : otherProperties) {
            if (properties.contains(property)) {
                return true;
            }
        }
        return false;
    }
}
