package com.cydefen.sdk;

/**
 * The button that a message shows on one platform: its label, the text beside it and the key of
 * the URL that it opens.
 */
public class MessagingAction {
	private String m_buttonText;
	private String m_text;
	private String m_urlKey;

	/**
	 * Keeps the three values as given; none of them is checked for null.
	 */
	public MessagingAction(String buttonText, String text, String urlKey) {
		m_buttonText = buttonText;
		m_text = text;
		m_urlKey = urlKey;
	}

	public String getButtonText() {
		return m_buttonText;
	}

	public String getText() {
		return m_text;
	}

	public String getUrlKey() {
		return m_urlKey;
	}
}
