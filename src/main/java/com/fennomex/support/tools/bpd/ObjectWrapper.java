/*
 * Wraps an object so that equality uses reference identity. hashCode comes from the wrapped
 * object, which is consistent because identical references always give the same hash.
 */
package com.fennomex.support.tools.bpd;

import com.fennomex.bankfusion.utils.Tracer;

public class ObjectWrapper implements Comparable{
	public static final String cvsRevision = "$Revision: 1.5 $";
	static {
		Tracer.register(cvsRevision);
	}
	Object obj;
	boolean delta = true;
	String parentVar;
	
	ObjectWrapper(Object obj)
	{
		this.obj = obj;
	}
	
	public boolean equals(Object obj)
	{
		ObjectWrapper ow = (ObjectWrapper)obj;
		if (this.obj == ow.obj)
			return true;
		else
			return false;
	}
	
	public String toString()
	{
		// The wrapped object must be non-null, since toString and hashCode call it directly.
		return obj.toString();
	}
	
	public int compareTo(Object o2)
	{
		return 1;
	}
	public int hashCode()
	{
		return obj.hashCode();
	}
}
