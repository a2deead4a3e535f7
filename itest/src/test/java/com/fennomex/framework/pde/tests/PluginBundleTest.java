package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** Runs inside Equinox (see OsgiTestRunner): the plug-in bundle as the IDE installs it. */
public class PluginBundleTest {
    @Test
    public void bundleResolvesWithItsLibraries() throws Exception {
        Bundle bundle = Platform.getBundle("com.fennomex.framework.pde");
        assertNotNull(bundle, "plug-in installed");
        assertEquals("1.0.0", bundle.getVersion().toString());
        // the libraries the code imports come from the bundle's own class path (lib/*.jar)
        for (String cls : new String[] { "org.exolab.castor.xml.Unmarshaller", "org.exolab.castor.builder.SourceGenerator",
                "org.eclipse.draw2d.geometry.Point", "org.apache.commons.logging.LogFactory", "org.apache.tools.ant.Project",
                "com.fennomex.support.tools.pma.ConfigurationProperties" }) {
            assertNotNull(bundle.loadClass(cls), cls);
        }
        assertTrue((bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0, "resolved");
    }
}
