/*
 * Holds the parameters of one binary-data request: the URL, a request id that tags the reply, a
 * maximum length, a content offset, a target width and height, and an aspect-ratio flag, all
 * public and set once by the constructor.
 */
package com.tallatix.android.bp.URLDataHandler;

import com.tallatix.java.sdk.log.ALog;

public class URLDataWorkObject
{
	private static String TAG = "URLDataWorkObject";
	public String fetchURL; 
	public int requestId;
	public int maxLength;
    public int contentOffset;
    public int width;
    public int height;
    public boolean maintainAspectRatio;

	public URLDataWorkObject(final int _requestId, final String _fetchURL, final int _maxLength, final int _contentOffset, final int _width, final int _height, final boolean _maintainAspectRatio)
	{
		ALog.i(TAG, "URLDataWorkObject Constructor invoked-->_requestId["+_requestId +"]_fetchURL["+_fetchURL+"]");
		// The URL is copied into a new String, so a null URL makes this constructor throw.
		fetchURL = new String(_fetchURL); 
		this.requestId = _requestId;
		this.maxLength = _maxLength;
		this.contentOffset =_contentOffset;
		this.width = _width;
		this.height = _height;
		this.maintainAspectRatio = _maintainAspectRatio;
	}
}
