/*
 * Integration test of LockCache with several session ids sharing locks on one storage resource,
 * keyed by resource and property list. It creates a throwaway storage definition with two extra
 * properties and saves one resource, then checks that the resource's values read back. Sessions
 * then take locks with plain, negative and long durations, are refused and release them. Locks
 * longer than LockCache.getLockDelay() are counted through the lock service. The last step drops
 * the cache entry and refreshes, to show that a saved lock is reloaded and its row removed on
 * release.
 */
package com.galtefen.vdp.lock.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.commons.cache.CacheHelper;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;

/** J16: two sessions (the data file's users) lock one storage resource. */
@RunWith(Arquillian.class)
public class LockCacheIT {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(LockCacheIT.class);
    }

    @Test
    public void overlappingLocksAreRefusedUntilReleasedOrExpired() throws Exception {
        // The definition and its properties are committed first so the resource saved in the next
        // transaction can use them.
        TransactionHelper.beginTransaction();
        Catalog storage = (Catalog) ProtocolURIHelper.getResource("uril://vdoc/catalog/Demo/Storage");
        ResourceDefinition customer = new StorageResourceDefinition("J16_" + System.nanoTime(), storage, false);
        customer.save();
        new Property("Rating", 13, customer).save();
        new Property("Tags", 100, customer).save();
        TransactionHelper.commitTransaction();

        TransactionHelper.beginTransaction();
        Resource resource = new Resource(customer);
        resource.setValue("sys_Title", "ACME");
        resource.setValue("Rating", 4.5d);
        resource.setValue("Tags", Arrays.asList("a", "b"));
        resource.save();
        Resource stored = (Resource) ProtocolURIHelper.getResource(resource.getProtocolURI());
        assertEquals(Arrays.asList("a", "b"), stored.getValue("Tags"));
        assertEquals("ACME", stored.getLabel());
        List<Property> name = Arrays.asList(customer.getProperty("sys_Title"));
        List<Property> rating = Arrays.asList(customer.getProperty("Rating"));
        User alice = User.getUser("alice");
        User bob = User.getUser("bob");

        // Session s1 locks the title; another session asking for the same property list must get a
        // VDocException.
        LockCache.lock("s1", alice, stored, name, 30);
        try {
            LockCache.lock("s2", bob, stored, name, 30);
            fail("overlapping lock taken");
        } catch (VDocException expected) {
        }
        // isLocked is asked from s2's side, so it reports a lock held by a different session.
        assertTrue(LockCache.isLocked("s2", stored, name));
        assertEquals(alice, LockCache.getOtherUserThatLock(stored, "s2", name).iterator().next());
        // s2 can lock Rating because it does not overlap the title; a duration beyond
        // getLockDelay() is expected to produce a saved lock, so the count that follows includes
        // it.
        LockCache.lock("s2", bob, stored, rating, LockCache.getLockDelay() + 60);
        int saved = VDPServices.getLockService().getAllLocks().size();
        assertTrue(saved >= 1);

        LockCache.unlock("s1", stored, name);
        // s3 locks the title with a negative duration, so that lock is already expired and does
        // not make the title locked for s1.
        LockCache.lock("s3", alice, stored, name, -1);
        assertFalse(LockCache.isLocked("s1", stored, name)); // expired: no longer counts
        // Because the expired lock does not count, s1 can take the title again without an
        // exception.
        LockCache.lock("s1", alice, stored, name, 30);
        LockCache.unlock("s2", stored, rating);
        // Releasing s2's long lock removes exactly one saved lock, bringing the count to saved -
        // 1.
        assertEquals(saved - 1, VDPServices.getLockService().getAllLocks().size());

        // a restart reloads the saved lock; its owner's release then deletes the saved row
        LockCache.lock("s4", bob, stored, rating, LockCache.getLockDelay() + 60);
        // Dropping the resource's cache entry leaves only the saved row, which refresh is expected
        // to load back.
        CacheHelper.removeCacheObject(LockCache.CACHE_REPOSITORY, stored.getProtocolURI());
        LockCache.refresh();
        LockCache.unlock("s4", stored, rating);
        // The count is back to saved - 1, so releasing the reloaded lock deleted its saved row.
        assertEquals(saved - 1, VDPServices.getLockService().getAllLocks().size());
        TransactionHelper.commitTransaction();
    }
}
