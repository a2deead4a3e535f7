/*
 * Builds the list of code-generator plugins by loading each class named in a fixed table of
 * display names to class names, instantiating it and naming it after its table key. Classes that
 * cannot be found, instantiated or accessed are skipped after a debug log entry, so the list can
 * hold fewer than the four table entries or be empty. Both the table and the list are rebuilt on
 * every call.
 */
package com.fennomex.bpm.codegeneration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NonEclipseCodeGenPluginsProvider implements CodeGenPluginsProvider {

    public static final NonEclipseCodeGenPluginsProvider INSTANCE = new NonEclipseCodeGenPluginsProvider();
    
    private static final transient Log LOG = LogFactory.getLog(NonEclipseCodeGenPluginsProvider.class);

    /*
     * (non-Javadoc)
     * 
     * @see com.fennomex.bpm.codegeneration.CodeGenPluginsProvider#getCodeGenPlugins()
     */
    @SuppressWarnings("unchecked")
    public List<CodeGenerator> getCodeGenPlugins() {
        Map map = getCodeGenPluginsMap();
        List plugins = new ArrayList();
        // HashMap keys have no fixed iteration order, so the order of plugins in the returned list
        // is unspecified.
        Iterator i = map.keySet().iterator();
        while( i.hasNext() ) {
            String codeGenName = (String) i.next();
            String className = (String) map.get( codeGenName );
            CodeGenerator codeGen = null;
            try {
                // Loaded through the class loader of CodeGenUtil, so plugin classes must be
                // visible to it; a class that loads but is not a CodeGenerator fails the cast
                // below with ClassCastException, which none of these catch blocks handle.
                Class clz = CodeGenUtil.class.getClassLoader().loadClass( className );
                // Needs an accessible no-argument constructor; without one, InstantiationException
                // or IllegalAccessException skips this entry.
                codeGen = (CodeGenerator) clz.newInstance();
                codeGen.setName( codeGenName );
                plugins.add( codeGen );
            } catch ( ClassNotFoundException e ) {
                if ( LOG.isDebugEnabled() )
                    LOG.debug("Class Not Found Exception occurred : "+e.getLocalizedMessage()); 
            } catch ( InstantiationException e ) {
                if ( LOG.isDebugEnabled() )
                    LOG.debug("Instantiation Exception occurred : "+e.getLocalizedMessage());
            } catch ( IllegalAccessException e ) {
                if ( LOG.isDebugEnabled() )
                    LOG.debug("Illegal Access Exception occurred : "+e.getLocalizedMessage());
            }
        }
        return plugins;
    }

    @SuppressWarnings("unchecked")
    private static Map getCodeGenPluginsMap() {
        Map map = new HashMap();
        map.put( "ByteStream Message Code Generator", "com.oblatro.bankfusion.artefact.bytestream.codegen.MessageCodeGen" );
        map.put( "BFTC Message Code Generator", "com.fennomex.bankfusion.bpdscreendesign.codegen.BFTCMessageCodeGen" );
        map.put( "XML Message Code Generator", "com.oblatro.bankfusion.artefact.xmlMessage.codegen.XMLMessageCodeGen" );
        map.put( "Device Message Code Generator", "com.oblatro.bankfusion.artefact.deviceMessage.codegen.DeviceMessageCodeGen" );
        return map;
    }
}
