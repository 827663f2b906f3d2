/*
 * Contract for a physical link that reads and writes byte ranges; CCircularBuffer treats a read
 * result of zero or less as failure.
 */
package com.quavorio.smartlink.framework;

//Interface implemented by the physical links

public interface CLink {
    public int getLinkId();
    public void setLinkId(int id);
    public int setup(String mode, int transType);

    public int write(byte[] buff, int offset, int size);

    public int read(byte[] buff, int offset, int size);

    public int[] getLinkParameters();

    public int close();
}
