package com.tallatix.android.model;

import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;

import java.util.Locale;

/**
 * Keeps details of overridden supported languages.
 */
public class SupportedLocaleObject {

	// country value matching any region of a language
	public static final String ANY_REGION = "";

	public static final SupportedLocaleObject DE = new SupportedLocaleObject("de", R.string.language_de);
	public static final SupportedLocaleObject EN_GB = new SupportedLocaleObject("en", "GB", R.string.language_en_gb);
	public static final SupportedLocaleObject EN_US_DEFAULT = new SupportedLocaleObject("en", "US", R.string.language_en_us);
	public static final SupportedLocaleObject ES = new SupportedLocaleObject("es", R.string.language_es);
	public static final SupportedLocaleObject FR_CA = new SupportedLocaleObject("fr", "CA", R.string.language_fr_ca);
	public static final SupportedLocaleObject FR_FR = new SupportedLocaleObject("fr", "FR", R.string.language_fr_fr);
	public static final SupportedLocaleObject IT = new SupportedLocaleObject("it", R.string.language_it);
	public static final SupportedLocaleObject NL = new SupportedLocaleObject("nl", R.string.language_nl);
	public static final SupportedLocaleObject JA = new SupportedLocaleObject("ja", R.string.language_ja);
	public static final SupportedLocaleObject PT_BR = new SupportedLocaleObject("pt", "BR", R.string.language_pt_br);
	public static final SupportedLocaleObject RU = new SupportedLocaleObject("ru", R.string.language_ru);
	public static final SupportedLocaleObject ZH = new SupportedLocaleObject("zh", "CN", R.string.language_zh);

	/**
	 * These defaults only apply until the constructor runs, and the constructor always overwrites
	 * them.
	 */
	private String mLanguage = "";
	private String mCountry = "";
	private int stringId = 0;

	/**
	 * Order matters. Both lookups take the first of several matching entries, and the index saved
	 * in UserSettings points into this array.
	 */
	public static final SupportedLocaleObject[] SUPPORTED_LOCALES = {
																		  DE,
																		  EN_GB,
																		  EN_US_DEFAULT,
																		  ES,
																		  FR_CA,
																		  FR_FR,
																		  IT,
																		  NL,
																		  JA,
																		  PT_BR,
																		  RU,
																		  ZH
																		 };
	public static final int NUM_SUPPORTED_LOCALES = SUPPORTED_LOCALES.length;

	public SupportedLocaleObject(String language, int stringId) {
		// ANY_REGION makes this entry match every country of the language, and toLocale() then
		// leaves the country out.
		this(language, ANY_REGION, stringId);
	}

	public SupportedLocaleObject(String language, String country, int stringId) {
		this.mLanguage = language;
		this.mCountry = country;
		this.stringId = stringId;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public String getCountry() {
		return mCountry;
	}

	public int getStringId() {
		return stringId;
	}

	/**
	 * Returns string id corresponding to the supported locale. If no match, returns {@code 0}.
	 * 
	 * @param inLocale Supported locale.
	 * 
	 * @return String id of overridden supported locale.
	 */
	public static int getOverriddenLocaleStringId(Locale inLocale) {
		// An entry with the same language and country wins. Otherwise the first language match is
		// returned, so for other "en" countries this returns the EN_GB string id.
		int firstLanguageMatchId = 0;
		for (SupportedLocaleObject slo : SUPPORTED_LOCALES) {
			if (inLocale.getLanguage().equals(slo.getLanguage())) {
				if (inLocale.getCountry().equals(slo.getCountry()))
					return slo.getStringId();
				if (firstLanguageMatchId == 0)
					firstLanguageMatchId = slo.getStringId();
			}
		}
		return firstLanguageMatchId;
	}

	/**
	 * Returns a best match from all the supported locales. If no match, returns {@code null},
	 * except for English, which falls back to en_US.
	 * 
	 * @param	inLocale Supported locale.
	 * 
	 * @return Best match locale. See method description for details.
	 */
	public static SupportedLocaleObject getSupportedMatchedLocale(Locale inLocale) {
		SupportedLocaleObject matchedLocale = null;
		for (int index = 0; index < NUM_SUPPORTED_LOCALES; index++) {
			SupportedLocaleObject slo = SUPPORTED_LOCALES[index];
			if (inLocale.getLanguage().equals(slo.getLanguage())) {
				// A country-specific entry needs an exact country match. For example, fr_BE
				// matches neither FR_CA nor FR_FR, and zh_TW does not match ZH ("CN"), so both
				// give null.
				if (slo.getCountry().equals(ANY_REGION) || inLocale.getCountry().equals(slo.getCountry())) {
					matchedLocale = SUPPORTED_LOCALES[index];
					// Saving the index is a side effect of a match. The en_US fallback below does
					// not save any index.
					UserSettings.saveOverriddenLocaleIndex(index);
					break;
				}
			}
		}
		if (matchedLocale == null && inLocale.getLanguage().equals("en")) {
			// Fallback to en_US for any other English variants
			return EN_US_DEFAULT;
		}

		return matchedLocale;
	}

	public Locale toLocale() {
		Locale locale = null;
		if (ANY_REGION.equals(mCountry)) {
			locale = new Locale(mLanguage);
		} else {
			locale = new Locale(mLanguage, mCountry);
		}
		return locale;
	}
}
