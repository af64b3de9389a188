/*
 * Checks, inside the deployed war, how ConfigurationHelper layers its settings, starting from the
 * key's usual value of 60. A line appended to the custom properties file takes effect only after
 * refresh, and ${WebappRoot} expands to the war folder. A row for the 'server' configuration in
 * the database then overrides the file. The finally block restores the file, deletes the rows and
 * refreshes, so the closing assert and later tests see 60 again. The second test reads the key
 * from another thread while refreshes run and expects to see only 60.
 */
package com.galtefen.vdoc.core.helpers;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.commons.cache.CacheHelper;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.EJBConstants;

/** J8: settings files, interpolation, database configuration and refresh, in the deployed war. */
@RunWith(Arquillian.class)
public class ConfigurationHelperIT {

    private static final String PING = "com.vdoc.navigator.ping.timeout";

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(ConfigurationHelperIT.class);
    }

    @Test
    public void customOverridesCoreAndDatabaseOverridesBoth() throws Exception {
        assertEquals(60, ConfigurationHelper.getLong(PING, 0));
        assertEquals(500, CacheHelper.getCacheObject("com.vdoc.configuration", "com.vdoc.sysname.max"));

        Path custom = Paths.get(EJBConstants.EAR_CONF_FOLDER, ConfigurationHelper.CUSTOM_RESOURCE_PROPERTIES);
        // The file is read as ISO-8859-1, the encoding of properties files, so writing the same
        // text back restores it byte for byte.
        String original = new String(Files.readAllBytes(custom), "ISO-8859-1");
        DataSource dataSource = InitialContext.doLookup("java:jboss/datasources/VDocDS");
        try {
            Files.write(custom, (original + "\n" + PING + "=5\ntest.folder=${WebappRoot}x\n").getBytes("ISO-8859-1"));
            // The file has changed on disk but has not been read again, so the value stays 60
            // until refresh.
            assertEquals(60, ConfigurationHelper.getLong(PING, 0));
            ConfigurationHelper.refresh(false);
            assertEquals(5, ConfigurationHelper.getLong(PING, 0));
            assertEquals(EJBConstants.WAR_FOLDER + "x", ConfigurationHelper.getString("test.folder"));

            // The insert selects the id of the configuration named 'server', so it adds exactly
            // one row only if that configuration exists; the assert on 1 checks this.
            try (Connection c = dataSource.getConnection(); PreparedStatement insert = c.prepareStatement(
                    "insert into vdoc_configuration_user_data (configuration_id, data_key, data_value) "
                            + "select id, ?, ? from vdoc_configuration where name = 'server'")) {
                insert.setString(1, PING);
                insert.setString(2, "7");
                assertEquals(1, insert.executeUpdate());
            }
            ConfigurationHelper.refresh(false);
            assertEquals(7, ConfigurationHelper.getLong(PING, 0));
        } finally {
            Files.write(custom, original.getBytes("ISO-8859-1"));
            try (Connection c = dataSource.getConnection(); PreparedStatement delete = c.prepareStatement(
                    "delete from vdoc_configuration_user_data where data_key = ?")) {
                delete.setString(1, PING);
                delete.executeUpdate();
            }
            ConfigurationHelper.refresh(false);
        }
        assertEquals(60, ConfigurationHelper.getLong(PING, 0));
    }

    @Test
    public void readersKeepTheirValuesWhileARefreshRuns() throws Exception {
        // Every value the reader sees is collected, so a 0 default or an override seen during a
        // refresh would show in the set next to 60.
        Set<Long> seen = ConcurrentHashMap.newKeySet();
        AtomicBoolean done = new AtomicBoolean();
        Thread reader = new Thread(() -> {
            while (!done.get()) {
                seen.add(ConfigurationHelper.getLong(PING, 0));
            }
        });
        reader.start();
        try {
            for (int i = 0; i < 10; i++) {
                ConfigurationHelper.refresh(false);
            }
        } finally {
            done.set(true);
            // The reader is joined after done is set, so the set is complete before the assert.
            reader.join();
        }
        assertEquals(Collections.singleton(60L), seen);
    }
}
