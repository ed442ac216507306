/*
 * Tests the UDFs that read a visit chain: an array of session-event structs, built with
 * HiveInput.visitChain from events whose unnamed fields hold "#". Each test feeds one chain
 * through a fresh UDF and compares the string form of the result. List results go through sorted
 * because their order is not fixed. A shared session of item, add-to-cart and thank-you events
 * checks that both GetModelInput variants give the same per-item counts.
 */
package com.miroro.athena.genericUdfs;

import static com.miroro.athena.HiveInput.call;
import static com.miroro.athena.HiveInput.event;
import static com.miroro.athena.HiveInput.sorted;
import static com.miroro.athena.HiveInput.visitChain;
import static org.junit.Assert.assertEquals;

import com.miroro.athena.HiveInput;

import java.util.Arrays;

import org.junit.Test;

public class VisitChainUdfsTest {

	private static final String SITE = "http://www.retailer.example/";

	@Test
	public void getEventsGivesThePagePath() throws Exception {
		// The path is wrapped in start and finish. The bare site URL becomes homepage, the search
		// step shows its search_query, and the item page shows its om_cat.
		Object path = call(new GetEvents(), visitChain(
				event("page_url", SITE),
				event("page_url", SITE + "search/?query=red+shoes", "page_type", "69", "search_query", "red shoes"),
				event("page_url", SITE + "ip/1", "page_type", "3", "om_cat", "Toys")));

		assertEquals("start-->homepage -->search page: red shoes-->item page: category: Toys-->finish", path.toString());
	}

	@Test
	public void getEventsAppliesTheEventStates() throws Exception {
		String search = event("page_url", SITE + "search/?query=Red%20Shoes&x=1", "page_type", "69");
		// The expected path starts with homepage for the site URL that carries a query string. It
		// has no step for the other site's item page or for the about page, and it lists the
		// repeated search once, lowercased and URL-decoded.
		Object path = call(new GetEvents(), visitChain(
				event("page_url", SITE + "?src=ad"),
				event("page_url", "http://other.example/ip/1", "page_type", "3"),
				event("page_url", SITE + "about"),
				search,
				search,
				event("page_url", SITE + "cp/toys", "page_type", "2", "om_cat", "Toys"),
				event("page_url", SITE + "browse/toys", "page_type", "82", "om_cat", "Toys"),
				event("page_url", SITE + "x", "om_page_name_g", "Error 404"),
				event("page_url", SITE + "checkout", "om_page_name_g", "Checkout Error")));

		// The two om_page_name_g values give the error page step and the checkout error step.
		assertEquals("start-->homepage -->search page: red shoes-->catalog page :Toys-->browse page: Toys"
				+ "-->error page -->checkout error -->finish", path.toString());
	}

	@Test
	public void getAllEventsGivesThePagePath() throws Exception {
		// The steps name page kinds without categories. The search step ends in ": " with nothing
		// after it even though the URL has query=x, and the add_to_cart action_type gives add2cart
		// page.
		Object path = call(new GetAllEvents(), visitChain(
				event("page_url", SITE + "browse/toys", "page_type", "82"),
				event("page_url", SITE + "search/?query=x", "page_type", "69"),
				event("page_url", SITE + "ip/1", "action_type", "add_to_cart"),
				event("page_url", SITE + "thankyou", "page_type", "65")));

		assertEquals("start-->browse page-->search page: -->add2cart page-->thank you page-->finish", path.toString());
	}

	@Test
	public void browseAndCatalogCountsViewsPerCategory() throws Exception {
		// Each result is category~a~b, lowercased, where a counts page_type 82 events and b counts
		// page_type 2 events. So the toys browse page gives toys~1~0 and the books catalog page
		// gives books~0~1.
		Object categories = call(new BrowseAndCatalog(), visitChain(
				event("page_url", SITE + "browse/toys", "page_type", "82", "om_cat", "Toys"),
				event("page_url", SITE + "cp/books", "page_type", "2", "om_cat", "Books")));

		assertEquals(Arrays.asList("books~0~1", "toys~1~0"), sorted(categories));
	}

	@Test
	public void browseAndCatalogSplitsRootAndSubcategoryAndDropsARepeat() throws Exception {
		// "[Electronics] : TVs" splits into the root electronics and electronics/tvs. The second
		// identical browse event adds nothing, so tvs keeps one browse view, and the root sums one
		// browse view and one catalog view.
		Object categories = call(new BrowseAndCatalog(), visitChain(
				event("page_url", SITE + "b/1", "page_type", "82", "om_cat", "[Electronics] : TVs"),
				event("page_url", SITE + "b/2", "page_type", "82", "om_cat", "[Electronics] : TVs"),
				event("page_url", SITE + "c/3", "page_type", "2", "om_cat", "[Electronics] : Audio")));

		assertEquals(Arrays.asList("electronics/audio~0~1", "electronics/tvs~1~0", "electronics~1~1"), sorted(categories));
	}

	@Test
	public void countSessionEventsAndTimeGivesCountAndDuration() throws Exception {
		// The expected 2_150 fits the two events with a real page_url, at times 100 and 250. The
		// time 400 of the "#" event does not enter the duration.
		Object countAndTime = call(new CountSessionEventsAndTime(), visitChain(
				event("page_url", SITE, "req_start_time", "100"),
				event("page_url", "#", "req_start_time", "400"),
				event("page_url", SITE + "ip/1", "req_start_time", "250")));

		assertEquals("2_150", countAndTime.toString());
	}

	@Test
	public void extractSearchesGivesDistinctSearches() throws Exception {
		// "#" is not counted as a search, and the repeated "shoes" appears only once.
		Object searches = call(new ExtractSearches(), visitChain(
				event("search_query", "shoes"), event("search_query", "#"),
				event("search_query", "shoes"), event("search_query", "hats")));

		assertEquals(Arrays.asList("hats", "shoes"), sorted(searches));
	}

	@Test
	public void getCountsForAdd2CartCountsFlaggedEvents() throws Exception {
		// Only the two "1" flags count; the "0" flag and the null marker \N do not.
		Object count = call(new GetCountsForAdd2Cart(), visitChain(
				event("is_add2cart", "1"), event("is_add2cart", "0"), event("is_add2cart", "1"), event("is_add2cart", "\\N")));

		assertEquals("2", count.toString());
	}

	@Test
	public void numAdd2cartsCountsFlagOrCartAction() throws Exception {
		// The second event counts through its add_cart action_type despite its 0 flag, and the
		// all-null last event adds nothing, which gives 2.
		Object count = call(new NumAdd2carts(), visitChain(
				event("is_add2cart", "1"), event("is_add2cart", "0", "action_type", "add_cart"),
				event("is_add2cart", "0"), event("is_add2cart", "\\N", "action_type_id", "\\N", "action_type", "\\N")));

		assertEquals("2", count.toString());
	}

	/** An item page, add-to-cart rows without item ids and a thank-you page. */
	private static HiveInput itemSession() throws Exception {
		// Item 123 appears on the item page, in an add-to-cart action_type_id and on the thank-you
		// page. Item 456 appears only on the item page, and 789 only in an add-to-cart
		// action_type_id.
		return visitChain(
				event("page_type", "3", "item_ids", "123,456", "is_add2cart", "0"),
				event("is_add2cart", "1", "action_type_id", "123"),
				event("page_type", "65", "item_ids", "123", "is_add2cart", "0"),
				event("is_add2cart", "1", "action_type_id", "789"));
	}

	@Test
	public void getModelInputCountsPerItem() throws Exception {
		Object items = call(new GetModelInput(), itemSession());

		// Each result is item~a~b~c, and the expected numbers put item-page ids in a, add-to-cart
		// ids in b and thank-you ids in c. So 123 gets 1~1~1, 456 gets 1~0~0 and 789 gets 0~1~0.
		assertEquals(Arrays.asList("123~1~1~1", "456~1~0~0", "789~0~1~0"), sorted(items));
	}

	@Test
	public void getModelInputOldSkipsTheEmptyItemId() throws Exception {
		Object items = call(new GetModelInputOld(), itemSession());

		// The old variant must give exactly the same counts as GetModelInput for this session.
		assertEquals(Arrays.asList("123~1~1~1", "456~1~0~0", "789~0~1~0"), sorted(items));
	}
}
