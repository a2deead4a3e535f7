/*
 * Stand-in for the platform's server, which can't be had. Not part of the plug-in: the stand-in
 * server's check of rule logic files.
 */
package com.fennomex.stubs.server;

import com.fennomex.bankfusion.utils.Tracer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.drools.drl.parser.DrlParser;
import org.drools.drl.parser.DroolsError;
import org.drools.drl.parser.DroolsParserException;
import org.kie.internal.builder.conf.LanguageLevelOption;

/**
 * Parses a rule logic file with the Drools DRL parser and gives the errors it finds, one text each.
 */
public final class RuleChecker {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    /** The rule logic files this server can parse. */
    public static final String DRL = "drl";

    private RuleChecker() {
    }

    /**
     * @param file the rule logic file as it is on disk
     * @param extension its extension (e.g. "drl")
     * @return the errors found, empty when the file parses
     */
    public static List<String> check(byte[] file, String extension) {
        List<String> errors = new ArrayList<String>();
        if (!DRL.equalsIgnoreCase(extension)) {
            errors.add("Rule logic files of type \"" + extension + "\" can't be parsed; this server parses ." + DRL + " files");
            return errors;
        }
        if (file == null) {
            errors.add("No rule logic file given");
            return errors;
        }
        DrlParser parser = new DrlParser(LanguageLevelOption.DRL6);
        try {
            parser.parse(false, new String(file, StandardCharsets.UTF_8));
        } catch (DroolsParserException e) {
            errors.add(e.getMessage());
        }
        for (Iterator<DroolsError> it = parser.getErrors().iterator(); it.hasNext();) {
            // a parser error's message names its line and column
            errors.add(it.next().getMessage());
        }
        return errors;
    }
}
