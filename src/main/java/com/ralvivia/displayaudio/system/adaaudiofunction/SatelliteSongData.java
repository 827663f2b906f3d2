/*
 * Carries metadata for one song (frequency, mPid, title, artist, album, and channel and album art
 * bitmaps) between processes as a Parcelable. CREATOR rebuilds it through the private Parcel
 * constructor. That constructor must read the seven fields in exactly the order writeToParcel
 * writes them, since the parcel holds only raw values.
 */
package com.ralvivia.displayaudio.system.adaaudiofunction;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class SatelliteSongData implements Parcelable {

	private final static int	FREQ_INIT = 0;
	private final static long 	PID_INIT = 0;
	
	private int 	mFrequency;
	private long	mPid;
	private String	mSongTitle;
	private String	mSongArtist;
	private String	mSongAlbum;
	private Bitmap	mChannelArt;
	private Bitmap	mAlbumArt;

	/**
	 * Entry point for the Parcel framework: createFromParcel hands the source to the private
	 * constructor, and newArray allocates empty slots.
	 */
	public static final Parcelable.Creator<SatelliteSongData> CREATOR =
			new Parcelable.Creator<SatelliteSongData>() {
				@Override
				public SatelliteSongData createFromParcel(Parcel source) {
					return new SatelliteSongData(source);
				}
				@Override
				public SatelliteSongData[] newArray(int size) {
					return new SatelliteSongData[size];
				}
			};

			/**
			 * Strings and bitmaps start null, so getters on an unfilled object return null.
			 */
			public SatelliteSongData() {
				mFrequency = FREQ_INIT;
				mPid = PID_INIT;
				mSongTitle = null;
				mSongArtist = null;
				mSongAlbum = null;
				mChannelArt = null;
				mAlbumArt = null;
			}

			private SatelliteSongData(Parcel in) {
				mFrequency = FREQ_INIT;
				mPid = PID_INIT;
				mSongTitle = null;
				mSongArtist = null;
				mSongAlbum = null;
				mChannelArt = null;
				mAlbumArt = null;

				// Order must match writeToParcel: int, long, three strings, then channel art
				// before album art. Swapping the two bitmap reads would silently exchange the
				// images.
				mFrequency 	= in.readInt();
				mPid 		= in.readLong();
				mSongTitle 	= in.readString();
				mSongArtist = in.readString();
				mSongAlbum 	= in.readString();
				// Each bitmap is read with the Bitmap class loader, and a null written by the
				// sender comes back as null.
				mChannelArt	= in.readParcelable(Bitmap.class.getClassLoader());
				mAlbumArt	= in.readParcelable(Bitmap.class.getClassLoader());
			}

			public int getFrequency() {
				return mFrequency;
			}
			public void setFrequency(int mFrequency) {
				this.mFrequency = mFrequency;
			}

			public long getPid() {
				return mPid;
			}
			public void setPid(long mPid) {
				this.mPid = mPid;
			}

			public String getSongTitle() {
				return mSongTitle;
			}
			public void setSongTitle(String mSongTitle) {
				this.mSongTitle = mSongTitle;
			}

			public String getSongArtist() {
				return mSongArtist;
			}
			public void setSongArtist(String mSongArtist) {
				this.mSongArtist = mSongArtist;
			}
			
			public String getSongAlbum() {
				return mSongAlbum;
			}
			public void setSongAlbum(String mSongAlbum) {
				this.mSongAlbum = mSongAlbum;
			}

			public Bitmap getChannelArt() {
				return mChannelArt;
			}
			public void setChannelArt(Bitmap mChannelArt) {
				this.mChannelArt = mChannelArt;
			}

			public Bitmap getAlbumArt() {
				return mAlbumArt;
			}
			public void setAlbumArt(Bitmap mAlbumArt) {
				this.mAlbumArt = mAlbumArt;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeInt(mFrequency);
				dest.writeLong(mPid);
				dest.writeString(mSongTitle);
				dest.writeString(mSongArtist);
				dest.writeString(mSongAlbum);
				dest.writeParcelable(mChannelArt, flags);
				dest.writeParcelable(mAlbumArt, flags);
			}

			@Override
			public int describeContents() {
				return 0;
			}
}
