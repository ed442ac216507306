package com.miroro.athena.udfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PlainUdfsTest {

	@Test
	public void getB30mscCookieValueReadsTheCookie() {
		assertEquals("abc", new GetB30mscCookieValue().evaluate("id=1; b30msc=abc;Path=/"));
	}

	@Test
	public void parseBeaconUrlReadsTheKeyDecodedOrNot() {
		String url = "a=1&q=red%20shoes";

		assertEquals("red shoes", new ParseBeaconUrlUDF().evaluate(url, "q", true));
		assertEquals("red%20shoes", new ParseBeaconUrlUDF().evaluate(url, "q", false));
	}

	@Test
	public void parseBrowserInfoGivesBrowserAndVersion() {
		ParseBrowserInfo udf = new ParseBrowserInfo();

		assertEquals("chrome,45.0.2454.85", udf.evaluate("Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 "
				+ "(KHTML, like Gecko) Chrome/45.0.2454.85 Safari/537.36"));
		assertEquals("IE,9.0", udf.evaluate("Mozilla/4.0 (compatible; MSIE 9.0; Windows NT 6.1)"));
	}

	@Test
	public void parseBrowserInfoRefusesEmptyInput() {
		assertEquals("INAVALID,0", new ParseBrowserInfo().evaluate(""));
		assertEquals("INAVALID,0", new ParseBrowserInfo().evaluate(null));
	}

	@Test
	public void removeCtrlCharDropsControlCharacters() {
		assertEquals("abc", new RemoveCtrlChar().evaluate("a\tb\u0001c\n"));
		assertNull(new RemoveCtrlChar().evaluate(null));
	}
}
