package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines from an input stream through a byte buffer. The default buffer size is 8192 bytes.
 * <p>Reading and closing synchronize on the underlying stream.
 */
class LineReader implements Closeable {
	
	//Read from
	private final InputStream stream;

	private final Charset charset;

	//buffer
	private byte[] buffer;
	
	//Read position pointer
	private int pos;
	
	//Read position limit
	private int limit;

	public LineReader(InputStream stream, Charset charset) {
		this(stream, 8192, charset);
	}

	/**
	 * @param stream The source to read from; must not be null.
	 * @param capacity Size of the read buffer
	 * @param charset Must be the only supported encoding
	 */
	public LineReader(InputStream stream, int capacity, Charset charset) {
		if (stream == null || charset == null) {
			throw new NullPointerException();
		}
		
		// A capacity of 0 passes this check.
		if (capacity < 0) {
			throw new IllegalArgumentException("capacity <= 0");
		}

		if (!charset.equals(Charsets.SUPPORTED)) {
			throw new IllegalArgumentException("Unsupported encoding");
		}
		
		this.stream = stream;
		this.charset = charset;

	
		// A non-null buffer marks the reader as open; close() sets it to null, and readLine()
		// checks this first.
		this.buffer = new byte[capacity];
		
	}

	/**
	 * At end of stream this throws EOFException and leaves pos and limit unchanged, so end of
	 * input ends a read with an exception rather than a null line.
	 */
	private void fill() throws IOException {
		int result = stream.read(buffer, 0, buffer.length);
		if (result == -1) {
			throw new EOFException();
		}
		
		pos = 0;
		limit = result;
	}

	@Override
	public void close() throws IOException {
		synchronized (stream) {
			// A second close() finds buffer null and does nothing, so the stream is closed only
			// once.
			if (buffer != null) {
				buffer = null;
				stream.close();
			}
		}
	}

	/**
	 * Returns true once the end of the stream has been reached
	 */
	public boolean isEnd() {
		// limit becomes -1 only in the multi-chunk loop of readLine(), just before a fill() that
		// may throw.
		return limit == -1;
	}

	public String readLine() throws IOException {
		synchronized (stream) {
			if (buffer == null) {
				throw new IOException("LineReader is closed");
			}
			// Refill when the buffered data is used up
			if (pos >= limit) {
				fill();
			}

			// Look for the end of the line within the buffered data
			for (int i = pos; i != limit; ++i) {
				if (buffer[i] == '\n') {
					int lineStart = pos;
					int lineEnd = i;
					// A "\r" right before the "\n" is not part of the returned line
					if (i != pos && buffer[i - 1] == '\r') {
						lineEnd = i - 1;
					}

					String res = new String(buffer, lineStart, lineEnd - lineStart, charset.name());

					// Step past the '\n' so the next call starts at the following line.
					pos = i + 1;
					return res;
				}
			}
			
			// The line spans several chunks: collect them in a ByteArrayOutputStream
			ByteArrayOutputStream out = new ByteArrayOutputStream(limit - pos + 80) {
				@Override
				public String toString() {
					// A '\r' left at the end of an earlier chunk is dropped here. For example,
					// "ab\r" then "\n" as the next chunk's first byte gives "ab".
					int length = count;
					if (length > 0 && buf[length - 1] == '\r') {
						length--;
					}
					try {
						return new String(buf, 0, length, charset.name());
					} catch (UnsupportedEncodingException e) {
						// The charset was accepted as a Charset object at construction, so its
						// name is expected to resolve here.
						throw new AssertionError(e);
					}
				}
			};

			// limit stays -1 when fill() reaches the end of the stream
			while (true) {
				out.write(buffer, pos, limit - pos);
				// Set before fill() so that, if fill() throws EOFException, isEnd() reports true.
				limit = -1;
				fill();
				for (int i = pos; i != limit; ++i) {
					if (buffer[i] == '\n') {
						int lineEnd = i;

						// buffer[i] == '\n'
						if (i != pos) {
							// When i == pos the '\n' is the chunk's first byte, so no bytes from
							// this chunk belong to the line.
							out.write(buffer, pos, lineEnd - pos);
						}

						pos = i + 1;

						return out.toString();
					}
				}
			}
		}
	}

}
