/*
 * Copies the eight listed cookie attributes into final fields when it is constructed. getCookie
 * rebuilds a BasicClientCookie from those fields, so a cookie survives Java serialisation even
 * though Cookie itself is not Serializable.
 */
package de.ixravan.util.android;

import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A serialisable copy of a cookie's name, value, comment, domain, path, expiry, secure flag and
 * version.
 */
public class SerializableCookie implements Serializable {
	/**
	 * A fixed id lets stored copies deserialise as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;
	private final String comment;
	private final String domain;
	private final String path;
	/**
	 * This is null for a cookie without an expiry, and getCookie passes the null back unchanged.
	 */
	private final Date expiryDate;
	private final boolean secure;
	private final int version;

	public SerializableCookie(Cookie cookie) {
		name = cookie.getName();
		value = cookie.getValue();
		comment = cookie.getComment();
		domain = cookie.getDomain();
		path = cookie.getPath();
		expiryDate = cookie.getExpiryDate();
		secure = cookie.isSecure();
		version = cookie.getVersion();
	}

	public Cookie getCookie() {
		// Each call builds a new cookie, so changes made to a returned cookie don't reach this
		// copy.
		BasicClientCookie cookie = new BasicClientCookie(name, value);
		cookie.setComment(comment);
		cookie.setDomain(domain);
		cookie.setPath(path);
		cookie.setExpiryDate(expiryDate);
		cookie.setSecure(secure);
		cookie.setVersion(version);
		return cookie;
	}
}
