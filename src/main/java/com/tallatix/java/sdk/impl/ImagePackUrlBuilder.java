package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Settings;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Class ImagePackUrlBuilder. Builds a URL location for an ImagePack icon from the Action definition, using the action's icon tag or, if that
 * is empty, its action id.
 */
public class ImagePackUrlBuilder {

	/** The singleton instance of the class. */
	public static final ImagePackUrlBuilder Instance = new ImagePackUrlBuilder();

	/**
	 * Last fallback when neither the policy nor the session settings give a base URL. It ends with
	 * '/' because the mode is appended directly.
	 */
	private static final String DEFAULT_IMAGE_PACK_BASE = "http://images.example/imagepack/v2/";

	/**
	 * Instantiates a new ImagePack url builder.
	 */
	private ImagePackUrlBuilder() {
	}

	/**
	 * Creates the image pack url.
	 * 
	 * @param mode
	 *            the mode
	 * @param action
	 *            the action
	 * @param state
	 *            the state
	 * @return the URL
	 */
	public URL createImagePackURL(Mode mode, ActionDefinitionImpl action, State state) {
		URL url = null;
		String imagePackUrl = createImagePackUrl(mode, action, state);
		if (StringUtility.isNotEmpty(imagePackUrl)) {
			try {
				url = new URL(imagePackUrl);
			} catch (MalformedURLException e) {
				// A malformed string yields null, the same result as a missing action or id.
				url = null;
			}
		}
		return url;
	}

	/**
	 * Creates the image pack url.
	 * 
	 * @param mode
	 *            the mode
	 * @param action
	 *            the action
	 * @param state
	 *            the state
	 * @return the String representation of the image pack URL
	 */
	public String createImagePackUrl(Mode mode, ActionDefinitionImpl action, State state) {
		if (action == null) {
			return null;
		}
		String baseUrl = findImagePackBaseUrl();
		StringBuffer urlBuff = new StringBuffer(baseUrl);
		// mode and state must be non-null. Any base URL must end with '/', since nothing is
		// inserted before the mode.
		urlBuff.append(mode.value).append("/");
		// Only add the action if it is valid
		String iconTag = action.getIconTag();
		// A set icon tag is used as given; only the action-id fallback is lowercased. E.g. id
		// "Play" with DEFAULT and STATE_PRESSED gives the base plus "default/play_pressed.png".
		if (StringUtility.isEmpty(iconTag)) {
			iconTag = action.getActionId();
			if (StringUtility.isEmpty(iconTag)) {
				return null;
			}
			iconTag = iconTag.toLowerCase();
		}
		urlBuff.append(iconTag).append(state.value).append(".png");
		return urlBuff.toString();
	}

	/**
	 * Find image pack base url.
	 * 
	 * @return the String
	 */
	private String findImagePackBaseUrl() {
		String baseUrl = null;
		// Precedence: current policy, then session settings, then DEFAULT_IMAGE_PACK_BASE; an
		// empty string counts as unset.
		Policy policy = CurrentPolicy.Instance.getPolicy();
		if (policy != null) {
			baseUrl = policy.getImagePackBaseUrl();
		}
		if (StringUtility.isEmpty(baseUrl)) {
			SessionImpl session = SessionImpl.getInstance();
			if (session != null) {
				Settings settings = session.getSettings();
				if (settings != null) {
					baseUrl = settings.getImagePackBaseUrl();
				}
			}
		}
		if (StringUtility.isEmpty(baseUrl)) {
			baseUrl = DEFAULT_IMAGE_PACK_BASE;
		}
		return baseUrl;
	}

	/**
	 * The Class State.
	 */
	public static class State {
		/**
		 * Pressed or Unpressed state
		 */
		protected final String value;

		/**
		 * Instantiates a new state.
		 * 
		 * @param value
		 *            the value
		 */
		private State(String value) {
			this.value = value;
		}
	}

	public static final Mode DEFAULT = new Mode("default");

	/**
	 * The Class Mode.
	 */
	public static class Mode {
		/**
		 * The folder name of the icon mode
		 */
		protected final String value;

		/**
		 * Instantiates a new mode.
		 * 
		 * @param value
		 *            the value
		 */
		private Mode(String value) {
			this.value = value;
		}
	}

	/**
	 * The leading underscore separates the state from the icon tag it is appended to.
	 */
	public static final State STATE_UNPRESSED = new State("_unpressed");
	public static final State STATE_PRESSED = new State("_pressed");

}
