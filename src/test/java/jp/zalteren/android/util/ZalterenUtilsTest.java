/*
 * Robolectric unit tests for the static helpers in ZalterenUtils: hashing, stream reading, class
 * lookup, banner sizing by orientation and JSON conversion.
 */
package jp.zalteren.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZalterenUtilsTest {
	@Test
	public void md5IsThirtyTwoPaddedHexDigits() {
		assertEquals("5d41402abc4b2a76b9719d911017c592", ZalterenUtils.md5("hello"));
		// its digest starts with byte 0x0c, which keeps its leading zero
		assertEquals("0cc175b9c0f1b6a831c399e269772661", ZalterenUtils.md5("a"));
	}

	@Test
	public void readStreamEndsEveryLineWithANewline() {
		// The CRLF pair becomes one newline, and the last line gets a newline even though the
		// input has none.
		assertEquals("one\ntwo\n", ZalterenUtils.readStream(new ByteArrayInputStream("one\r\ntwo".getBytes())));
	}

	@Test
	public void classesExistOnlyWhenEveryNameLoads() {
		assertTrue(ZalterenUtils.classesExist(new String[] {"java.lang.String"}));
		// A single name that does not load makes the whole check false, and a null array is also
		// false.
		assertFalse(ZalterenUtils.classesExist(new String[] {"java.lang.String", "no.such.Type"}));
		assertFalse(ZalterenUtils.classesExist(null));
	}

	@Test
	public void bannerAndNameFollowTheOrientation() {
		assertEquals(new Rect(0, 0, 480, 32), ZalterenUtils.getBannerRect(Configuration.ORIENTATION_LANDSCAPE));
		// Every orientation other than landscape, including undefined, gets the portrait size
		// 320x50 and the name "portrait".
		assertEquals(new Rect(0, 0, 320, 50), ZalterenUtils.getBannerRect(Configuration.ORIENTATION_UNDEFINED));
		assertEquals("portrait", ZalterenUtils.orientationName(Configuration.ORIENTATION_UNDEFINED));
	}

	@Test
	public void jsonToMapConvertsNestedObjects() throws Exception {
		Map map = ZalterenUtils.jsonToMap(new JSONObject("{\"a\":1,\"b\":{\"c\":\"d\"}}"));
		// Numbers stay Integer and a nested object becomes its own Map.
		assertEquals(1, map.get("a"));
		assertEquals("d", ((Map) map.get("b")).get("c"));
	}
}
