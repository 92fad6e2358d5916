/*
 * Checks SecurityTools against fixed inputs: W3C canonical XML, Base64 and gzip round trips, XSD
 * validation returning true or false, and the SHA-1 digest of "abc".
 */
package com.renribex.bob.gateway.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityToolsTest {

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void c14nDropsCommentsAndNormalisesQuotes() throws Exception {
		// Canonical form drops the comment, writes the attribute with double quotes and expands
		// the empty element c into a start and end tag.
		byte[] out = SecurityTools.specifyByW3CC14N(bytes("<a b='1'><!-- note --><c/></a>"));
		assertEquals("<a b=\"1\"><c></c></a>", new String(out, StandardCharsets.UTF_8));
	}

	@Test
	void base64AndGzipGiveBackWhatWentIn() {
		byte[] text = bytes("网关报文 gateway message");
		// Checks a fixed Base64 output. The next line checks that non-ASCII UTF-8 text survives
		// encoding and decoding.
		assertEquals("aGVsbG8=", new String(SecurityTools.base64Encode(bytes("hello")), StandardCharsets.US_ASCII));
		assertArrayEquals(text, SecurityTools.base64Decode(SecurityTools.base64Encode(text)));
		// 5000 bytes repeating 0 to 6 must decompress to exactly what was compressed.
		byte[] big = new byte[5000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) (i % 7);
		}
		assertArrayEquals(big, SecurityTools.gzipDecompression(SecurityTools.gzipCompression(big, 0), 100));
	}

	@Test
	void schemaAcceptsValidAndRejectsInvalid(@TempDir Path dir) throws Exception {
		// The schema allows a single element a of type xs:int, so 42 passes, and x is reported as
		// false rather than thrown.
		File xsd = dir.resolve("a.xsd").toFile();
		Files.write(xsd.toPath(), bytes("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
				+ "<xs:element name='a' type='xs:int'/></xs:schema>"));
		assertTrue(SecurityTools.SchemaValidator(bytes("<a>42</a>"), xsd.getPath()));
		assertFalse(SecurityTools.SchemaValidator(bytes("<a>x</a>"), xsd.getPath()));
	}

	@Test
	void sha1OfKnownInput() throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : SecurityTools.SHA1Digest(bytes("abc"))) {
			hex.append(String.format("%02x", b));
		}
		// The known SHA-1 value of "abc", written as lowercase hex with two digits per byte.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex.toString());
	}
}
