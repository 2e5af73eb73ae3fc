/*
 * Checks that JsonFingerprint.of gives equal fingerprints for trees that differ only in member
 * order. Array order, and the difference between null and the string "null", must still change the
 * result. Raw JSON values are accepted, while a POJO member makes of return null.
 */
package org.daldaren.modeling.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.RawValue;

import org.junit.jupiter.api.Test;

class JsonFingerprintTest {
	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	void fingerprintsIgnoreMemberOrderOnly() throws Exception {
		JsonFingerprint f = new JsonFingerprint();
		// A text exactly MEMO_LENGTH characters long, so the comparison covers a string of that
		// length in both member orders.
		String text = "x".repeat(JsonFingerprint.MEMO_LENGTH);
		var a = f.of(mapper.readTree("{\"a\":1,\"b\":[1,2],\"t\":\"" + text + "\"}"));
		assertEquals(a, f.of(mapper.readTree("{\"t\":\"" + text + "\",\"b\":[1,2],\"a\":1}")));
		assertNotEquals(a, f.of(mapper.readTree("{\"a\":1,\"b\":[2,1],\"t\":\"" + text + "\"}")));
		assertNotEquals(f.of(mapper.readTree("{\"a\":null}")), f.of(mapper.readTree("{\"a\":\"null\"}")));
	}

	@Test
	void rawStringsAreTakenAndOtherObjectsRejected() {
		ObjectNode raw = mapper.createObjectNode().putRawValue("rg", new RawValue("{}"));
		assertNotEquals(null, new JsonFingerprint().of(raw));
		assertNull(new JsonFingerprint().of(mapper.createObjectNode().putPOJO("p", new Object())));
	}
}
