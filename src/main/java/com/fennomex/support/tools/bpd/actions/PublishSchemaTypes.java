/*
 * Parses an XSD schema into metadata wrappers and generates Java code for its complex types.
 * Outside Eclipse it takes java.io.File objects and uses paths from the configuration properties;
 * inside Eclipse it takes workspace IFile objects. createWrapper must run first, because it
 * creates the parser that getWrapperList and generateCode read.
 */
package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bankfusion.utils.attributes.XsdParser;
import com.fennomex.bpm.codegeneration.ComplexTypeCodeGenerator;
import com.fennomex.support.tools.pma.ConfigurationProperties;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;

public class PublishSchemaTypes {

	public static final String cvsRevision = "$Revision: 1.2 $";
	private XsdParser parser;
	private ConfigurationProperties configProperties;
	private String xsdPlatformPath;
	static {
		Tracer.register(cvsRevision);
	}

	public PublishSchemaTypes() {
	}

	public PublishSchemaTypes(ConfigurationProperties configProperties) {
		this.configProperties = configProperties;
		this.xsdPlatformPath = this.configProperties.getXsdPlatformProperties();
	}

	/**
	 * Each call replaces the stored parser, so later calls only see the latest parse. The argument
	 * must be a File outside Eclipse and an IFile inside it, or the cast fails.
	 */
	public String createWrapper(Object file) {
		Wrapper wrapper = new MetaDataWrapper();
		String xsdFile = null;
		String returnMsg = null;
		if (BpdesignerPlugin.isNonEclipse()) {
			xsdFile = ((File) file).getPath();
			parser = new XsdParser(xsdPlatformPath);
		} else {
			xsdFile = ((IFile) file).getLocation().toString();
			parser = new XsdParser();
		}

		returnMsg = parser.parse(wrapper, xsdFile, true);

		return returnMsg;
	}

	public List<Wrapper> getWrapperList() {
		return parser.getWrapperList();
	}

	public void setDefaultValue() {
	}

	/**
	 * Outside Eclipse, failures propagate as BankFusionException, which wraps any other exception.
	 * Inside Eclipse, the failure message is returned in place of the generator's own result
	 * string.
	 */
	public String generateCode(String fileLocation, String packageName) {
		String error = "";
		ComplexTypeCodeGenerator codeGen = null;
		if (BpdesignerPlugin.isNonEclipse()) {
			codeGen = new ComplexTypeCodeGenerator(this.configProperties);
		} else {
			codeGen = new ComplexTypeCodeGenerator();
		}
		try {
			error = codeGen.generateCode(fileLocation, packageName, parser.getImportNamespaces());
		} catch (BankFusionException e) {
			if (BpdesignerPlugin.isNonEclipse()) {
				throw (e);
			} else {
				error = e.getLocalisedMessage();
			}
		} catch (Exception e) {
			error = e.getMessage();
			if (BpdesignerPlugin.isNonEclipse()) {
				throw (new BankFusionException(e));
			}
		}
		return error;
	}

}
