/*
 * Checks two rules for reading server answers. RequestTaskBase.getResponseString must turn a
 * gzip-encoded body back into the exact original text. ShipEntity.isNOAA must depend only on the
 * data-source field of a ship row.
 */
package com.draritia.android.shiptrax.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draritia.android.shiptrax.ProjectTestRunner;
import com.draritia.android.shiptrax.entity.ShipEntity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules of reading the server's answers: gzip bodies and the ships' data source. */
@RunWith(ProjectTestRunner.class)
public class ResponseRulesTest {

	@Test
	public void gzipAnswersKeepMultiByteCharacters() throws Exception {
		// Repeating the array twelve times gives a longer body full of multi-byte UTF-8 sequences.
		// The round trip matches only if the body is inflated and decoded as UTF-8.
		String text = "[\"\u00c5lesund \u2013 F\u00e6r\u00f8erne\"]".repeat(12);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new ByteArrayEntity(zipped.toByteArray()));
		response.setHeader("Content-Encoding", "gzip");
		// doBackgroundWork is overridden with a body that returns null, since only
		// getResponseString is exercised.
		RequestTaskBase task = new RequestTaskBase(RequestTaskBase.KEY_GET_INFO) {
			@Override
			public String doBackgroundWork(String... args) {
				return null;
			}
		};
		assertEquals(text, task.getResponseString(response));
	}

	@Test
	public void onlyNoaaRowsAreNoaaShips() throws Exception {
		// The row is a 17-element JSON array, and %s fills its sixteenth element. Only that
		// element changes between the two asserts.
		String row = "[7,21,\"\",\"235001\",\"9001\",\"MCALL\",\"Tern\",\"Cargo\",51.0,1.5,\"12.5\",\"90\",\"0Underway\",\"UK\",\"Dover\",\"%s\",\"1.20\"]";
		assertTrue(new ShipEntity(new JSONArray(String.format(row, "NOAA"))).isNOAA());
		assertFalse(new ShipEntity(new JSONArray(String.format(row, "AIS"))).isNOAA());
	}
}
