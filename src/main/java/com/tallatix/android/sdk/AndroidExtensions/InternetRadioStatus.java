/*
 * Defines a fixed set of named radio states as shared constants, each holding a status text, with
 * an optional metadata string on each instance. get_status maps an instance's text back to the
 * matching constant, so an instance built with metadata can still be identified by its state.
 */
package com.tallatix.android.sdk.AndroidExtensions;

public class InternetRadioStatus {
    public static final InternetRadioStatus IRADIO_INFO_CONNECTED_TO_SOURCE = new InternetRadioStatus(
            "CONNECTED_TO_SOURCE");
    public static final InternetRadioStatus IRADIO_INFO_NEW_METADATA = new InternetRadioStatus(
            "NEW_METADATA");
    public static final InternetRadioStatus IRADIO_PLAYBACK_STARTED = new InternetRadioStatus(
            "PLAYBACK_STARTED");
    public static final InternetRadioStatus IRADIO_MEDIA_INFO_BUFFERING = new InternetRadioStatus(
            "MEDIA_INFO_BUFFERING");
    public static final InternetRadioStatus IRADIO_MEDIA_INFO_PLAYING = new InternetRadioStatus(
            "MEDIA_INFO_PLAYING");
    public static final InternetRadioStatus IRADIO_PLAYBACK_FINISHED = new InternetRadioStatus(
            "PLAYBACK_FINISHED");
    public static final InternetRadioStatus IRADIO_BROKEN_CONNECTED_SOCKET = new InternetRadioStatus(
            "PLAYBACK_BROKEN_SOCKET");
    public static final InternetRadioStatus IRADIO_ERROR_CONNECTING_TO_SOURCE = new InternetRadioStatus(
            "ERROR_CONNECTING_TO_SOURCE");
    public static final InternetRadioStatus IRADIO_ERROR_SETTING_UP_SOCKET = new InternetRadioStatus(
            "ERROR_SETTING_UP_SOCKET");
    public static final InternetRadioStatus IRADIO_UNKNOWN_ERROR = new InternetRadioStatus(
            "UNKNOWN_ERROR");
    public static final InternetRadioStatus IRADIO_UNRECOVERABLE_ERROR = new InternetRadioStatus(
            "IRADIO_UNRECOVERABLE_ERROR");

    /**
     * Text naming the state; toString returns it.
     */
    private String _status;
    private String _internetRadioMetaData;

    public String get_internetRadioMetaData() {
        return _internetRadioMetaData;
    }

    public void set_internetRadioMetaData(String _internetRadioMetaData) {
        this._internetRadioMetaData = _internetRadioMetaData;
    }

    /**
     * Tests the stored text against each constant's text in turn and returns the first match; if
     * nothing matches, the result is IRADIO_UNKNOWN_ERROR. For example, new
     * InternetRadioStatus(IRADIO_PLAYBACK_STARTED, m) holds the very String object of that
     * constant, so it resolves to IRADIO_PLAYBACK_STARTED.
     */
    public InternetRadioStatus get_status() {

        return (_status == IRADIO_INFO_CONNECTED_TO_SOURCE.toString()) ? IRADIO_INFO_CONNECTED_TO_SOURCE
                : (_status == IRADIO_INFO_NEW_METADATA.toString()) ? IRADIO_INFO_NEW_METADATA
                : (_status == IRADIO_MEDIA_INFO_BUFFERING.toString()) ? IRADIO_MEDIA_INFO_BUFFERING
                : (_status == IRADIO_MEDIA_INFO_PLAYING.toString()) ? IRADIO_MEDIA_INFO_PLAYING
                : (_status == IRADIO_ERROR_CONNECTING_TO_SOURCE.toString()) ? IRADIO_ERROR_CONNECTING_TO_SOURCE
                : (_status == IRADIO_ERROR_SETTING_UP_SOCKET.toString()) ? IRADIO_ERROR_SETTING_UP_SOCKET
                : (_status == IRADIO_PLAYBACK_STARTED.toString()) ? IRADIO_PLAYBACK_STARTED
                : (_status == IRADIO_PLAYBACK_FINISHED.toString()) ? IRADIO_PLAYBACK_FINISHED
                : (_status == IRADIO_BROKEN_CONNECTED_SOCKET.toString()) ? IRADIO_BROKEN_CONNECTED_SOCKET
                : (_status == IRADIO_UNRECOVERABLE_ERROR.toString()) ? IRADIO_UNRECOVERABLE_ERROR
                : IRADIO_UNKNOWN_ERROR;
    }

    @Override
    public String toString() {
        return this._status;
    }

    /**
     * Copies only the text of the given status, so the result is a distinct instance that
     * get_status still maps back to that constant.
     */
    public InternetRadioStatus(InternetRadioStatus status, String metadata) {
        this._status = status.toString();
        this._internetRadioMetaData = metadata;
    }

    /**
     * A null status throws NullPointerException on toString; metadata starts as null.
     */
    public InternetRadioStatus(String status) {
        this._status = status.toString();
        this._internetRadioMetaData = null;
    }
}
