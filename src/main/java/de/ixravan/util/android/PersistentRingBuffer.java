/*
 * Holds up to size objects in first-in, first-out order in a linked list and saves the whole list
 * to ".buffer.ser" in the given directory after each change. push appends at the tail and evicts
 * from the head to stay within capacity. When a comparator is given, a pushed item that compares
 * equal to the current tail replaces it. pop and peek work at the head, and pop(item) removes the
 * head only if it compares equal to item. Public methods lock the instance and then the list, and
 * the private helpers lock the list again, which Java's reentrant monitors allow.
 */
package de.ixravan.util.android;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class PersistentRingBuffer {
	private static final String TAG = PersistentRingBuffer.class.getSimpleName();
	private static final boolean DEBUG = false;

	private int size;
	private File bufferFile;
	/**
	 * When this is null, isLast never matches, so pushes never replace the tail.
	 */
	private Comparator comparator = null;

	public List<Object> buffer;

	public PersistentRingBuffer(int size, File dir) throws IOException {
		this(size, dir, null);
	}

	/**
	 * As in the cookie store, a new file first receives an empty stream header so that readBuffer
	 * can open it.
	 */
	public PersistentRingBuffer(int size, File dir, Comparator comparator) throws IOException {
		this.size = size;
		this.buffer = new LinkedList<Object>();
		this.comparator = comparator;

		dir.mkdirs();
		bufferFile = new File(dir.getAbsolutePath() + File.separator + ".buffer.ser");
		if (!bufferFile.exists()) {
			bufferFile.createNewFile();
			writeBuffer();
		}
		readBuffer();
	}

	public int size() {
		return buffer.size();
	}

	private Object dropFirst() {
		return dropFirst(null);
	}

	/**
	 * Returns null, leaving the list unchanged, when the list is empty or when a non-null item
	 * does not compare equal to the head.
	 */
	private Object dropFirst(Object item) {
		Object object = null;
		synchronized (buffer) {
			if (buffer.size() > 0 && (item == null || comparator.compare(buffer.get(0), item) == 0))
				object = buffer.remove(0);
		}
		return object;
	}

	/**
	 * Called only after isLast has confirmed the list is non-empty.
	 */
	private Object dropLast() {
		synchronized (buffer) {
			return buffer.remove(buffer.size() - 1);
		}
	}

	private void appendTail(Object item) {
		synchronized (buffer) {
			buffer.add(item);
		}
	}

	private boolean isLast(Object item) {
		boolean last = false;
		if (comparator != null) {
			synchronized (buffer) {
				if (buffer.size() > 0 && comparator.compare(buffer.get(buffer.size() - 1), item) == 0)
					last = true;
			}
		}
		return last;
	}

	/**
	 * With size 3 and [a,b,c], pushing d trims a to give [b,c,d]. With a comparator, pushing c
	 * onto [a,b,c] drops the old c, needs no trim, and gives [a,b,c]. Always returns true.
	 */
	public synchronized boolean push(Object item) {
		if (item == null)
			throw new NullPointerException("parameter may not be null");

		synchronized (buffer) {
			if (isLast(item))
				dropLast();
			// The trim runs before appending, so the buffer never holds more than size items.
			while (buffer.size() >= size)
				dropFirst();
			appendTail(item);
			writeBuffer();
		}

		return true;
	}

	public synchronized Object pop() {
		return pop(null);
	}

	/**
	 * An empty buffer throws. With a non-empty buffer, a null item always removes the head, while
	 * an item that does not match the head returns null and leaves the file untouched.
	 */
	public synchronized Object pop(Object item) {
		Object object = null;
		synchronized (buffer) {
			if (buffer.size() > 0) {
				object = dropFirst(item);
				if (object != null)
					writeBuffer();
			} else
				throw new NoSuchElementException();
		}
		return object;
	}

	/**
	 * Returns the head without removing it.
	 */
	public synchronized Object peek() {
		if (buffer.size() > 0)
			return buffer.get(0);
		else
			throw new NoSuchElementException();
	}

	protected void writeBuffer() {
		try {
			synchronized (buffer) {
				// Each object written must be Serializable, or the write aborts with a trace and
				// the file, closed, keeps only what came before it.
				try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(bufferFile))) {
					for (Object object : buffer)
						oos.writeObject(object);

					oos.flush();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void readBuffer() {
		if (bufferFile.exists()) {
			synchronized (buffer) {
				buffer.clear();

				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(new FileInputStream(bufferFile));

					Object readedObject = null;
					// Reading stops at the EOFException caught below. Other failures keep the
					// objects read so far.
					while ((readedObject = ois.readObject()) != null)
						buffer.add(readedObject);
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
}
