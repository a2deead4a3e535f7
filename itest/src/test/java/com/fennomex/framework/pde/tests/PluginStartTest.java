/*
 * Starts the plug-in bundle for this session, then checks what activation and its plugin.xml
 * contribute. It checks that the activator's singleton and the designer plug-in exist, and that
 * one BO meta-model generator and one team provider are registered. Every extension the bundle
 * contributes is folded into a map from extension-point id to the set of ids found under it. While
 * walking the extensions, collect loads each declared class through the bundle, so a wrong class
 * name fails the test. The assertions then look up the expected actions, views, wizards,
 * preference page, natures and markers in that map.
 */
package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.framework.pde.FennomexPDEPlugin;

/**
 * Runs inside Equinox (see OsgiTestRunner): the plug-in starts, and the extension registry holds
 * what its plugin.xml contributes, with classes the bundle can load.
 */
public class PluginStartTest {
    private static final String ID = "com.fennomex.framework.pde";

    @Test
    public void pluginStartsAndRegistersItsContributions() throws Exception {
        Bundle bundle = Platform.getBundle(ID);
        // START_TRANSIENT starts the bundle without recording it to be started again on the next
        // framework launch.
        bundle.start(Bundle.START_TRANSIENT);
        assertEquals(Bundle.ACTIVE, bundle.getState(), "plug-in active");
        assertNotNull(FennomexPDEPlugin.getDefault(), "activator ran");
        assertNotNull(BpdesignerPlugin.getDefault(), "the activator created the designer plug-in");
        // the test bundle contributes a BO meta-model generator (RecordingMetaModelGenerator) and a team
        // provider (TeamProviderTest)
        assertEquals(1, FennomexPDEPlugin.getDefault().getProviders().length);
        assertEquals(1, FennomexPDEPlugin.getDefault().getTeamApiProviders().length);

        // element ids per extension point, and every contributed class loads from the bundle
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // computeIfAbsent creates the set the first time a point is seen, so every extended point
        // gets an entry even when no ids are found under it.
        Map<String, Set<String>> ids = new HashMap<>();
        for (IExtension extension : registry.getExtensions(ContributorFactoryOSGi.createContributor(bundle))) {
            Set<String> set = ids.computeIfAbsent(extension.getExtensionPointUniqueIdentifier(), k -> new HashSet<>());
            // An extension's own id is added only when declared, and then in unique form (bundle
            // id plus simple id). The ids of its elements are added by collect either way.
            if (extension.getSimpleIdentifier() != null) {
                set.add(extension.getUniqueIdentifier());
            }
            collect(bundle, extension.getConfigurationElements(), set);
        }

        // ids.get returns null for a point the bundle doesn't extend, so a missing point fails
        // with a NullPointerException instead of an assertion message.
        Set<String> actions = ids.get("org.eclipse.ui.popupMenus");
        for (String action : new String[] { "com.fennomex.PublishXMLDescriptorBO", "com.fennomex.support.tools.bpd.actions.Re-PublishBP",
                "com.fennomex.support.tools.bpd.actions.Re-PublishGenericArtefact", "com.fennomex.support.tools.bpd.actions.UnPublishProduct",
                "com.fennomex.support.tools.bpd.actions.UnPublishXML", "com.fennomex.support.tools.bpd.actions.UnPublishExpression",
                "com.oblatro.bankfusion.artefact.drools.actions.UnPublishDRL", "com.oblatro.bankfusion.artefact.drools.actions.UnPublishRF",
                "com.fennomex.support.tools.bpd.actions.GenerateStepDescriptorCode", "com.fennomex.support.tools.bpd.actions.PublishFilter",
                "com.fennomex.support.tools.bpd.actions.AnalyseProductFeature" }) {
            assertTrue(actions.contains(action), "popup action " + action);
        }
        assertTrue(ids.get("org.eclipse.ui.viewActions").contains("com.fennomex.support.tools.bpd.actions.GenerateATDs"));
        for (String view : new String[] { "com.fennomex.framework.pde.views.BankFusionView", "com.fennomex.framework.pde.views.FatomView",
                "com.fennomex.framework.pde.views.BusinessProcessView", "com.fennomex.support.tools.bpd.ui.BPAnalyseView" }) {
            assertTrue(ids.get("org.eclipse.ui.views").contains(view), "view " + view);
        }
        assertTrue(ids.get("org.eclipse.ui.newWizards").contains("com.fennomex.framework.pde.wizards.NewTFProjectWizard"));
        assertTrue(ids.get("org.eclipse.ui.newWizards").contains("com.fennomex.framework.pde.wizards.NewTFEnvironmentProject"));
        assertTrue(ids.get("org.eclipse.ui.preferencePages").contains("com.fennomex.framework.pde.PDEPreferencePage"));
        // Nature and marker ids are extension ids, so they are stored fully qualified: for example
        // com.fennomex.framework.pde.FennomexProjectNature.
        assertTrue(ids.get("org.eclipse.core.resources.natures").contains(ID + ".FennomexProjectNature"));
        assertTrue(ids.get("org.eclipse.core.resources.natures").contains(ID + ".FennomexEnvironmentNature"));
        for (String marker : new String[] { "codegenerationproblem", "publishproblem", "rulecompilationproblem" }) {
            assertTrue(ids.get("org.eclipse.core.resources.markers").contains(ID + "." + marker), "marker " + marker);
        }
        // The map holds only the points the bundle extends, so the point it declares is looked up
        // in the registry directly.
        assertNotNull(registry.getExtensionPoint(ID + ".codegen"), "extension point codegen");
    }

    /** Adds the "id" of every element to the set and loads every "class" (or "run" class) through the bundle. */
    private static void collect(Bundle bundle, IConfigurationElement[] elements, Set<String> ids) throws ClassNotFoundException {
        // Walks the elements depth-first through getChildren, so ids and classes nested at any
        // depth are covered.
        for (IConfigurationElement element : elements) {
            if (element.getAttribute("id") != null) {
                ids.add(element.getAttribute("id"));
            }
            String cls = element.getAttribute("class");
            if (cls != null) {
                // A class that can't be found raises ClassNotFoundException, which propagates and
                // fails the test; the assertNotNull only covers a null return.
                assertNotNull(bundle.loadClass(cls), cls);
            }
            collect(bundle, element.getChildren(), ids);
        }
    }
}
