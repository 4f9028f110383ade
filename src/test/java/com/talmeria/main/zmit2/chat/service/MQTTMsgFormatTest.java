/*
 * Builds one-message chat frames by hand and checks that MQTTMsgFormat.parseMQTTMsg returns an
 * empty list for each malformed one, rather than a partial message or an exception.
 */
package com.talmeria.main.zmit2.chat.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat frame: [count u16] then per message [json u16][attachment u24][json][attachment]. */
@RunWith(RobolectricTestRunner.class)
public class MQTTMsgFormatTest {

	/**
	 * Fills the header big-endian and leaves out[0] at zero, so the count reads as 1. For
	 * "nonsense" (8 bytes) with attachment 0 the frame is 15 bytes, with out[2]=0 and out[3]=8.
	 * Any attachment bytes stay zero.
	 */
	private static byte[] frame(String json, int attachment) throws Exception {
		byte[] text = json.getBytes("UTF-8");
		byte[] out = new byte[7 + text.length + attachment];
		out[1] = 1;
		out[2] = (byte) (text.length >> 8);
		out[3] = (byte) text.length;
		out[4] = (byte) (attachment >> 16);
		out[5] = (byte) (attachment >> 8);
		out[6] = (byte) attachment;
		System.arraycopy(text, 0, out, 7, text.length);
		return out;
	}

	@Test
	public void badFramesAreDropped() throws Exception {
		// not JSON, no type, a voice without its attachment, a length past the end
		assertEquals(0, MQTTMsgFormat.parseMQTTMsg(frame("nonsense", 0)).size());
		assertEquals(0, MQTTMsgFormat.parseMQTTMsg(frame("{\"f\":\"bob\",\"t\":\"alice\"}", 0)).size());
		assertEquals(0, MQTTMsgFormat.parseMQTTMsg(frame("{\"m\":2,\"f\":\"bob\",\"t\":\"alice\"}", 0)).size());
		byte[] cut = frame("{\"m\":0,\"f\":\"bob\",\"t\":\"alice\",\"c\":\"x\"}", 0);
		// Dropping the last 3 bytes keeps the declared JSON length, which now runs past the end of
		// the array.
		assertEquals(0, MQTTMsgFormat.parseMQTTMsg(java.util.Arrays.copyOf(cut, cut.length - 3)).size());
	}
}
