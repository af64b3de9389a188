package com.galtefen.platform;

import java.io.File;

import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.spec.WebArchive;

/**
 * The war that the build made, with the given test classes added, for tests run inside WildFly.
 */
public final class Deployments {

    private Deployments() {
    }

    public static WebArchive platform(Class<?>... testClasses) {
        return ShrinkWrap.createFromZipFile(WebArchive.class, new File(System.getProperty("platform.war", "target/platform.war")))
                .addClasses(testClasses).addClass(BrowserTest.class);
    }
}
