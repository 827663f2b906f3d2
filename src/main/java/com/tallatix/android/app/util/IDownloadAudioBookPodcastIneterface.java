/*
 * Declares an interface with no methods, so implementing it adds no obligations.
 */
package com.tallatix.android.app.util;

public interface IDownloadAudioBookPodcastIneterface {
}
