/*
 * Packs a radio station status record of twenty-one ints into a Parcel so it can cross Android
 * process boundaries. CREATOR and the public Parcel constructor both lead to readFromParcel, which
 * fills every field. writeToParcel emits the same fields in the same order. The class has no
 * no-argument constructor, so every instance starts from a Parcel, and setters can then change
 * single values before it is written back out.
 */
package com.ralvivia.displayaudio.system.traffic;

import android.os.Parcel;
import android.os.Parcelable;

public class StationInfo implements Parcelable {
	/**
	 * All fields default to 0, but the only constructor reads all twenty-one from the Parcel, so
	 * these initial values are always replaced.
	 */
	private int mRadioState = 0;
	private int mTuningState = 0;
	private int mSignalLevel = 0;
	private int mUSN = 0;
	private int mMPN = 0;
	private int mFreqOffset = 0;
	private int mFreq = 0;
	private int mDSQM = 0;
	private int mFilterdDSQM = 0;
	private int mSISCRCLock = 0;
	private int mDigitalCertification = 0;
	private int mCdNo = 0;
	private int mAFSW = 0;
	private int mHostController = 0;
	private int mBER = 0;
	private int mDiagMode = 0;
	private int mStandaloneMode = 0;
	private int mAFSearchOneTimer = 0;
	private int mAFSearchTwoTimer = 0;
	private int mCountryCode = 0;
	private int mSpecifiedCCFromNAVI = 0;

	/**
	 * Android finds this public static field by name when unparceling. createFromParcel hands off
	 * to the public constructor, and newArray returns an array of nulls.
	 */
	public static final Parcelable.Creator<StationInfo> CREATOR =
		new Parcelable.Creator<StationInfo>() {
			public StationInfo createFromParcel(Parcel in) {
				return new StationInfo(in);
			}
		
			public StationInfo[] newArray(int size) {
				return new StationInfo[size];
			}
		};

	/**
	 * This constructor is public, so callers can also build an object from a Parcel directly. The
	 * Parcel must be positioned at the first int this class wrote, and reading moves it 84 bytes
	 * on (21 ints of 4 bytes each).
	 */
	public StationInfo(Parcel parcel) {
		super();
		this.readFromParcel(parcel);
	}

	public int getRadioState() {
		return mRadioState;
	}
	public void setRadioState(int radioState) {
		mRadioState = radioState;
	}
	public int getTuningState() {
		return mTuningState;
	}
	public void setTuningState(int tuningState) {
		mTuningState = tuningState;
	}
	public int getSignalLevel() {
		return mSignalLevel;
	}
	public void setSignalLevel(int signalLevel) {
		mSignalLevel = signalLevel;
	}
	public int getUSN() {
		return mUSN;
	}
	public void setUSN(int usn) {
		mUSN = usn;
	}
	public int getMPN() {
		return mMPN;
	}
	public void setMPN(int mpn) {
		mMPN = mpn;
	}
	public int getFreqOffset() {
		return mFreqOffset;
	}
	public void setFreqOffset(int freqoffset) {
		mFreqOffset = freqoffset;
	}
	public int getFreq() {
		return mFreq;
	}
	public void setFreq(int freq) {
		mFreq = freq;
	}
	public int getDSQM() {
		return mDSQM;
	}
	public void setDSQM(int dsqm) {
		mDSQM = dsqm;
	}
	public int getFilterdDSQM() {
		return mFilterdDSQM;
	}
	/**
	 * The getter and setter keep the field's spelling, mFilterdDSQM. Renaming it changes only Java
	 * names, not the Parcel layout, which depends on order alone.
	 */
	public void setFilterdDSQM(int filterdDsqm) {
		mFilterdDSQM = filterdDsqm;
	}
	public int getSISCRCLock() {
		return mSISCRCLock;
	}
	public void setSISCRCLock(int siscrclock) {
		mSISCRCLock = siscrclock;
	}
	public int getDigitalCertification() {
		return mDigitalCertification;
	}
	public void setDigitalCertification(int digitalcertification) {
		mDigitalCertification = digitalcertification;
	}
	public int getCdNo() {
		return mCdNo;
	}
	public void setCdNo(int cdno) {
		mCdNo = cdno;
	}
	public int getAFSW() {
		return mAFSW;
	}
	public void setAFSW(int afsw) {
		mAFSW = afsw;
	}
	public int getHostController() {
		return mHostController;
	}
	public void setHostController(int hostcontroller) {
		mHostController = hostcontroller;
	}
	public int getBER() {
		return mBER;
	}
	public void setBER(int ber) {
		mBER = ber;
	}
	public int getDiagMode() {
		return mDiagMode;
	}
	public void setDiagMode(int diagmode) {
		mDiagMode = diagmode;
	}
	public int getStandaloneMode() {
		return mStandaloneMode;
	}
	public void setStandaloneMode(int standalonemode) {
		mStandaloneMode = standalonemode;
	}
	public int getAFSearchOneTimer() {
		return mAFSearchOneTimer;
	}
	public void setAFSearchOneTimer(int afsearchonetimer) {
		mAFSearchOneTimer = afsearchonetimer;
	}
	public int getAFSearchTwoTimer() {
		return mAFSearchTwoTimer;
	}
	public void setAFSearchTwoTimer(int afsearchtwotimer) {
		mAFSearchTwoTimer = afsearchtwotimer;
	}
	public int getCountryCode() {
		return mCountryCode;
	}
	public void setCountryCode(int countrycode) {
		mCountryCode = countrycode;
	}
	public int getSpecifiedCCFromNAVI() {
		return mSpecifiedCCFromNAVI;
	}
	public void setSpecifiedCCFromNAVI(int specifiedccfromnavi) {
		mSpecifiedCCFromNAVI = specifiedccfromnavi;
	}

	/**
	 * The order here must mirror writeToParcel exactly because the Parcel holds bare ints. For
	 * example, swapping mUSN and mMPN here would give each field the other's value, and no error
	 * would be raised.
	 */
	private void readFromParcel(Parcel parcel) {
		mRadioState = parcel.readInt();
		mTuningState = parcel.readInt();
		mSignalLevel = parcel.readInt();
		mUSN = parcel.readInt();
		mMPN = parcel.readInt();
		mFreqOffset = parcel.readInt();
		mFreq = parcel.readInt();
		mDSQM = parcel.readInt();
		mFilterdDSQM = parcel.readInt();
		mSISCRCLock = parcel.readInt();
		mDigitalCertification = parcel.readInt();
		mCdNo = parcel.readInt();
		mAFSW = parcel.readInt();
		mHostController = parcel.readInt();
		mBER = parcel.readInt();
		mDiagMode = parcel.readInt();
		mStandaloneMode = parcel.readInt();
		mAFSearchOneTimer = parcel.readInt();
		mAFSearchTwoTimer = parcel.readInt();
		mCountryCode = parcel.readInt();
		mSpecifiedCCFromNAVI = parcel.readInt();
	}


	/**
	 * Returns 0 because the object carries no file descriptors, only ints.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the twenty-one fields as the wire format and does not use flags. A new field must go
	 * at the matching position here and in readFromParcel, or every later field shifts by one.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mRadioState);
		parcel.writeInt(mTuningState);
		parcel.writeInt(mSignalLevel);
		parcel.writeInt(mUSN);
		parcel.writeInt(mMPN);
		parcel.writeInt(mFreqOffset);
		parcel.writeInt(mFreq);
		parcel.writeInt(mDSQM);
		parcel.writeInt(mFilterdDSQM);
		parcel.writeInt(mSISCRCLock);
		parcel.writeInt(mDigitalCertification);
		parcel.writeInt(mCdNo);
		parcel.writeInt(mAFSW);
		parcel.writeInt(mHostController);
		parcel.writeInt(mBER);
		parcel.writeInt(mDiagMode);
		parcel.writeInt(mStandaloneMode);
		parcel.writeInt(mAFSearchOneTimer);
		parcel.writeInt(mAFSearchTwoTimer);
		parcel.writeInt(mCountryCode);
		// mSpecifiedCCFromNAVI is written last, so it is read from the final 4 bytes of the
		// record.
		parcel.writeInt(mSpecifiedCCFromNAVI);
	}


}
