package com.tallatix.android.bp.channel;

import com.tallatix.android.bp.channel.link.Link;

/**
 * Encapsulates all functionality needed to support exchanging Binary Protocol
 * messages between two devices. For example, this may be a Bluetooth, USB, TCP
 * within Wifi wrapper.
 * 
 * 
 */
public interface IBinaryProtocolChannel {

    /**
     * Request to connect to the channel
     * 
     * There are two types of connection requests, outbound (i.e. this device
     * connects to another device) and inbound (i.e. another device connects to
     * this device).
     * 
     * The implementation should handle any timing issues, multiple threads that
     * must vie for "the connection", and any other special cases associated
     * with calls to this method. When this method has determined that
     * appropriate action, return "success" and the entity that determined the
     * chosen type of connection shall be trusted (to decide the type of
     * connection correcly).
     * 
     * @return BP_ERR_E
     */
    int connectToChannel();

    /**
     * Disconnect link
     */
    void disconnectChannel();

    /**
     * Write to link
     * 
     * @param data
     * @return BP_ERR_E
     */
    int sendToChannel(byte[] data);

    /**
     * Read from link
     * 
     * To be on the safe side, always read into buffers of maximum size
     * 
     * @param data
     *            buffer to deliver data into
     * @return the number of bytes read into buffer
     *         <ul>
     *         <li>-1: error (look at result code)</li>
     *         <li>0: not an error, but 0 bytes read from channel</li>
     *         <li>nnn: error, trying to read nnn bytes with result code</li>
     *         </ul>
     */
    int readFromChannel(byte[] data);

    /**
     * Read from link
     * 
     * To be on the safe side, always specify offset 0 and length
     * data.length()
     * 
     * @param data
     *            buffer to deliver data into
     * @param offset
     *            where to start writing
     * @param length
     *            of area to read
     * @return the number of bytes read into buffer
     *         <ul>
     *         <li>-1: error (look at result code)</li>
     *         <li>0: not an error, but 0 bytes read from channel</li>
     *         <li>nnn: error, trying to read nnn bytes with result code</li>
     *         </ul>
     */
    int readFromChannel(byte[] data, int offset, int length);

    /**
     * Register the link with the state machine
     * 
     * Through this link, the state machine advisestate changes. These may be
     * ignored (confirmation messages after connecting for example).
     * 
     * @param link
     *            the link that serves this channel
     */
    void update(Link link);

    /**
     * Pass on link state for operating in via {@link #sendToChannel(byte[])},
     * or {@link #readFromChannel(byte[])} resp.
     * {@link #readFromChannel(byte[], int, int)}.
     * 
     * For example, the state <code>Link.LINK_OUTBOUND_INITIATED</code> will
     * typically lead to a <code>connection</code> parameter.
     * 
     * @param linkstate
     *            new state of the link
     * @param connectiontype
     *            one of <code>IConnectionFinder.CONNECT_DIRECTION...</code> if
     *            available
     */
    void setLinkState(int linkstate, int connectiontype);
}
