package com.oblatro.framework.compare.views;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

public class SettingInput implements ITypedElement, IStreamContentAccessor {
	public final static String cvsRevision = "$Revision: 1.2 $"; 
	static {
        Tracer.register(cvsRevision);
    }
	/**
	 * stores the input string for processing
	 */
	String fContent = null;
	
	/**
	 * Constructor for SettingInput
	 * @param resultStr
	 * 				String Input String for each file
	 */
	public SettingInput(String resultStr) {
		this.fContent = resultStr;
	}
	
	/**
	 * Returns name given to the object
	 * @return name
	 */
	public String getName() {
		return null;
	}
	
	/**
	 * Returns image for the object
	 * @return image
	 */
	public Image getImage() {
		return null;
	}
	
	/**
	 * Returns type of object
	 * @return type
	 */
	public String getType() {
		return null;
	}
	
	/*
	 * This function gets the input string and converts it into stream for further processing
	 */
	public InputStream getContents() throws CoreException {
		return new ByteArrayInputStream( this.fContent.getBytes());
	}
}
