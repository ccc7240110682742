package com.cydefen.sdk;

import org.json.JSONObject;

/**
 * The answer to one request: error code 0 with a result, or an error code with its text.
 */
public class Response {
	private int m_requestId;
	/**
	 * Boxed, so a Response can carry no error code at all.
	 */
	private Integer m_errorCode;
	private String m_errorText;
	private JSONObject m_result;

	public Response(int requestId, Integer errorCode, String errorText, JSONObject result) {
		m_requestId = requestId;
		m_errorCode = errorCode;
		m_errorText = errorText;
		m_result = result;
	}

	public int getRequestId() {
		return m_requestId;
	}

	public Integer getErrorCode() {
		return m_errorCode;
	}

	public String getErrorText() {
		return m_errorText;
	}

	public JSONObject getResult() {
		return m_result;
	}
}
