/*
 * Keeps HTTP client cookies in an in-memory list and mirrors that list to a serialized file named
 * ".cookie.ser" in the given directory. The constructor makes sure the file exists and then loads
 * it. Adding a cookie, clearing, and removing expired cookies each rewrite the whole file while
 * holding the list's lock. Each cookie is wrapped in a SerializableCookie when written and
 * unwrapped when read back.
 */
package de.ixravan.util.android;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class PersistentCookieStore implements CookieStore {
	private List<Cookie> cookies = new ArrayList<Cookie>();
	private File cookieFile;

	/**
	 * A brand-new file is first written with zero cookies, so it holds a stream header before
	 * readCookies opens it; a zero-byte file would make the ObjectInputStream constructor fail.
	 */
	public PersistentCookieStore(File dir) throws IOException {
		dir.mkdirs();
		cookieFile = new File(dir.getAbsolutePath() + File.separator + ".cookie.ser");
		if (!cookieFile.exists()) {
			cookieFile.createNewFile();
			writeCookies();
		}
		readCookies();
	}

	protected void writeCookies() {
		try {
			synchronized (cookies) {
				// The file is truncated and rewritten from scratch, so it always mirrors the
				// in-memory list; an IOException only prints a trace, the file is closed and the
				// list is kept.
				try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cookieFile))) {
					for (Cookie cookie : cookies)
						oos.writeObject(new SerializableCookie(cookie));

					oos.flush();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void readCookies() {
		if (cookieFile.exists()) {
			synchronized (cookies) {
				cookies.clear();

				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(new FileInputStream(cookieFile));

					Object readedObject;
					// Objects are read until the stream runs out, which ends in the EOFException
					// below. Any other failure, a bad cast included, prints a trace and keeps the
					// cookies read up to that point.
					while ((readedObject = ois.readObject()) != null)
						cookies.add(((SerializableCookie) readedObject).getCookie());
				} catch (EOFException e) {
					// end of file
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (ois != null)
						try {
							ois.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				}
			}
		}
	}

	/**
	 * The cookie is appended as is, so a cookie with the same name is added again rather than
	 * replaced, and the file is rewritten on every call.
	 */
	public void addCookie(Cookie cookie) {
		if (cookie == null)
			throw new NullPointerException("parameter cookie may not be null");

		synchronized (cookies) {
			cookies.add(cookie);
			writeCookies();
		}
	}

	public void clear() {
		synchronized (cookies) {
			cookies.clear();
			writeCookies();
		}
	}

	/**
	 * A null date removes nothing, and cookies without an expiry date are always kept. For
	 * example, with cookies expiring at 10:00 and never, a date of 11:00 removes the first,
	 * rewrites the file once and returns true.
	 */
	public boolean clearExpired(Date date) {
		boolean removed = false;

		if (date != null)
			synchronized (cookies) {
				for (int j = 0; j < cookies.size(); j++) {
					Date expiryDate = cookies.get(j).getExpiryDate();
					if (expiryDate != null && expiryDate.before(date)) {
						cookies.remove(j);
						// stay on this index, the next cookie has moved into it
						j--;
						removed = true;
					}
				}
				if (removed)
					writeCookies();
			}
		return removed;
	}

	public List<Cookie> getCookies() {
		synchronized (cookies) {
			// A copy is returned so callers can iterate it while other threads add or clear
			// cookies.
			return new ArrayList<Cookie>(cookies);
		}
	}
}
