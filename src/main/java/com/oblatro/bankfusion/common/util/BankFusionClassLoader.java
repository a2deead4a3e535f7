package com.oblatro.bankfusion.common.util;

import com.oblatro.bankfusion.common.exception.BankFusionException;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * Creates objects of classes named at run time, looking the class up with the current thread's
 * class loader and then with this plug-in's.
 */
public class BankFusionClassLoader {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private BankFusionClassLoader() {
    }

    /**
     * @param className a fully qualified class name with a public no-argument constructor
     * @return a new instance of that class
     * @throws BankFusionException when the class can't be found or created
     */
    public static Object getInstance(String className) {
        try {
            return loadClass(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new BankFusionException(e);
        }
    }

    private static Class loadClass(String className) throws ClassNotFoundException {
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        if (contextLoader != null) {
            try {
                return Class.forName(className, true, contextLoader);
            } catch (ClassNotFoundException e) {
                // not visible to the thread; try this plug-in's loader below
            }
        }
        return Class.forName(className, true, BankFusionClassLoader.class.getClassLoader());
    }
}
