/*
 * Checks that PersistentRingBuffer and PersistentCookieStore keep their contents in a temporary
 * folder, so that a new instance over the same folder sees what earlier instances wrote, removals
 * included.
 */
package de.ixravan.util.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistenceTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a cookie with the value name-value, a fixed domain and path, and the given expiry; a
     * null expiry gives a cookie with no expiry date.
     */
    private static BasicClientCookie cookie(String name, Date expiry) {
        BasicClientCookie cookie = new BasicClientCookie(name, name + "-value");
        cookie.setDomain("recipes.example");
        cookie.setPath("/opskrift");
        cookie.setExpiryDate(expiry);
        return cookie;
    }

    @Test
    public void ringBufferKeepsItsBoundAndSurvivesANewInstance() throws Exception {
        File dir = folder.newFolder("buffer");
        // With capacity 3, pushing 1 to 5 drops the oldest item each time past three, leaving [3,
        // 4, 5]; buffer is read directly as a field.
        PersistentRingBuffer buffer = new PersistentRingBuffer(3, dir, Comparator.naturalOrder());
        for (int i = 1; i <= 5; i++) {
            buffer.push(i);
        }
        // an item equal to the tail replaces it
        buffer.push(5);
        assertEquals("[3, 4, 5]", buffer.buffer.toString());

        PersistentRingBuffer reopened = new PersistentRingBuffer(3, dir, Comparator.naturalOrder());
        assertEquals("[3, 4, 5]", reopened.buffer.toString());
        // a pop for another item leaves the head
        assertNull(reopened.pop(4));
        // pop() removes the head 3, and a third instance built with the two-argument constructor
        // shows that the removal was written.
        assertEquals(3, reopened.pop());
        assertEquals("[4, 5]", new PersistentRingBuffer(3, dir).buffer.toString());
    }

    @Test
    public void cookieStoreSurvivesANewInstanceAndClearsExpiredCookies() throws Exception {
        File dir = folder.newFolder("cookies");
        Date now = new Date();
        PersistentCookieStore store = new PersistentCookieStore(dir);
        // Cookies are added as expired, then valid, then session, and the reopened store keeps
        // that order, so index 1 is the valid one.
        store.addCookie(cookie("expired", new Date(now.getTime() - 1000)));
        BasicClientCookie secure = cookie("valid", new Date(now.getTime() + 60_000));
        secure.setSecure(true);
        secure.setVersion(1);
        store.addCookie(secure);
        store.addCookie(cookie("session", null));

        PersistentCookieStore reopened = new PersistentCookieStore(dir);
        Cookie valid = reopened.getCookies().get(1);
        assertEquals("valid", valid.getName());
        assertEquals("valid-value", valid.getValue());
        assertEquals("recipes.example", valid.getDomain());
        assertEquals("/opskrift", valid.getPath());
        assertEquals(now.getTime() + 60_000, valid.getExpiryDate().getTime());
        assertTrue(valid.isSecure());
        assertEquals(1, valid.getVersion());

        // clearExpired returns true because one cookie lies before now; the session cookie with no
        // expiry stays, leaving two cookies with valid first.
        assertTrue(reopened.clearExpired(now));
        assertEquals(2, new PersistentCookieStore(dir).getCookies().size());
        assertEquals("valid", new PersistentCookieStore(dir).getCookies().get(0).getName());
    }
}
