/*
 * Splits a multipart body by walking from one "--boundary" delimiter to the next: each part's
 * headers end at the first blank line, its data runs up to the CRLF before the next delimiter, and
 * its name attribute keys it into request.files when a filename is present, or else into
 * request.params as UTF-8 text.
 */
package stubserver;

import java.nio.charset.StandardCharsets;

/** Splits a multipart/form-data body into the request's text parameters and files. */
final class Multipart {

	private Multipart() {
	}

	static void parse(byte[] body, String boundary, StubServer.Request request) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			// The 2 skips the CRLF after the delimiter; the closing "--boundary--" has no later
			// delimiter, so the loop ends there.
			int partStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, partStart);
			if (next < 0 || partStart >= body.length) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			// The 2 drops the CRLF that belongs to the next delimiter, not to the data.
			int dataEnd = next - 2;
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = attribute(headers, "name");
			if (attribute(headers, "filename") != null) {
				request.files.put(name, data);
			} else {
				request.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String key) {
		// The leading space or semicolon stops "name" from matching inside filename="...".
		String marker = " " + key + "=\"";
		int at = headers.indexOf(marker);
		if (at < 0) {
			marker = ";" + key + "=\"";
			at = headers.indexOf(marker);
		}
		if (at < 0) {
			return null;
		}
		int from = at + marker.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
