package de.ixravan.util.android;

import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A serialisable copy of a cookie's name, value, domain, path and expiry.
 */
public class SerializableCookie implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;
	private final String domain;
	private final String path;
	private final Date expiryDate;

	public SerializableCookie(Cookie cookie) {
		name = cookie.getName();
		value = cookie.getValue();
		domain = cookie.getDomain();
		path = cookie.getPath();
		expiryDate = cookie.getExpiryDate();
	}

	public Cookie getCookie() {
		BasicClientCookie cookie = new BasicClientCookie(name, value);
		cookie.setDomain(domain);
		cookie.setPath(path);
		cookie.setExpiryDate(expiryDate);
		return cookie;
	}
}
