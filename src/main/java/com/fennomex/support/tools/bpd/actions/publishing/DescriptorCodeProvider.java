/*
 * Extends the code provider contract with class data returned as raw bytes.
 */
package com.fennomex.support.tools.bpd.actions.publishing;

public interface DescriptorCodeProvider extends CodeProvider {

    /**
     * Unlike BPCodeProvider's Object array form, this yields one byte array and may throw.
     */
    public byte[] getClassData() throws Exception;
}
