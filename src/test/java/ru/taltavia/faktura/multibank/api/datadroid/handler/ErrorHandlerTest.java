/*
 * Checks ErrorHandler.processErrors, the JsonParser getters and ProductsInfo.parse on JSON written
 * in the tests, without a server. processErrors takes a reply's text and either returns the
 * response's object or throws. It throws a JSONException when the envelope or a part it needs is
 * missing, and otherwise a CustomRequestException carrying the result code and message.
 * AppProcess.end clears the per-process singletons after each test.
 */
package ru.taltavia.faktura.multibank.api.datadroid.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.model.Warning;
import ru.taltavia.faktura.network.exception.CustomRequestException;

/**
 * The server's envelope and the values and lists that the models read from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	@Test
	public void theEnvelopeGivesTheObjectOrTheServersError() throws Exception {
		try {
			// A top-level result with no response key is no envelope, so parsing fails with a
			// JSONException, not with a refusal.
			ErrorHandler.processErrors("{\"result\":0}");
			fail("no envelope");
		} catch (JSONException expected) {
		}
		// no result counts as success
		assertEquals(7, ErrorHandler.processErrors("{\"response\":{\"object\":{\"id\":7}}}").getInt("id"));

		// a refusal still hands over the session it carries
		Session.resetSession();
		try {
			ErrorHandler.processErrors("{\"response\":{\"result\":9,\"message\":\"Смените пароль\","
					+ "\"object\":{\"sessionId\":\"t1\",\"session\":{\"sessionId\":\"t1\",\"sessionTime\":600}}}}");
			fail("code 9");
		} catch (CustomRequestException e) {
			// The refusal's code and message come from result and message, and Session already
			// holds t1 even though the call threw.
			assertEquals(9, e.getErrorCode());
			assertEquals("Смените пароль", e.getMessage());
			assertEquals("t1", Session.getSessionId());
		}

		try {
			ErrorHandler.processErrors("{\"response\":{\"result\":5,\"object\":{\"warnings\":[{\"message\":\"Комиссия 30 ₽\"}]}}}");
			fail("code 5");
		} catch (CustomRequestException e) {
			// Code 5 moves its warnings into the exception's details bundle under
			// ErrorHandler.WARNINGS as parcelables, one for each array element.
			ArrayList<Warning> warnings = e.getDetails().getParcelableArrayList(ErrorHandler.WARNINGS);
			assertEquals(1, warnings.size());
		}
		try {
			// Code 5 needs the warnings array; without it the call fails on the JSON, not as a
			// refusal.
			ErrorHandler.processErrors("{\"response\":{\"result\":5,\"object\":{}}}");
			fail("code 5 without warnings");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void missingNullAndTextValuesAreReadAsTheCallersExpect() throws Exception {
		// The values cover a JSON null, a decimal written with a comma, a number written as text,
		// text that is no number, and a boolean.
		JSONObject json = new JSONObject("{\"name\":null,\"sum\":\"12,5\",\"id\":\"42\",\"bad\":\"abc\",\"flag\":true}");
		assertNull(JsonParser.getNullableString(json, "name"));
		assertNull(JsonParser.getNullableString(json, "absent"));
		// "12,5" is read as 12.5, so a comma is accepted as the decimal separator.
		assertEquals(12.5, JsonParser.getNullableDouble(json, "sum"), 0.0001);
		assertEquals(Long.valueOf(42), JsonParser.getNullableLong(json, "id"));
		// Unparsable text gives null from the nullable getter, while the non-nullable double
		// getter gives 0 for the same text.
		assertNull(JsonParser.getNullableLong(json, "bad"));
		assertEquals(5, JsonParser.getNotNullableInt(json, "absent", 5));
		// A JSON null under the key gives back the default that was passed in.
		assertTrue(JsonParser.getBoolean(json, "name", true));
		assertEquals(0d, JsonParser.getNotNullableDouble(json, "bad"), 0);
	}

	@Test
	public void productListsFollowTheBanksSettingsAndDropIncompleteDeposits() throws Exception {
		// One bank shows deposits but not credits, and a null entry follows that parseBankInfos
		// must tolerate. The single bank becomes the selected one.
		JSONArray banks = new JSONArray("[{\"id\":1,\"settings\":{\"showDeposits\":true,\"showCredits\":false}},null]");
		BanksHelper.setBankInfos(LoginResponse.parseBankInfos(banks));
		assertEquals(1L, BanksHelper.getSelectedBankId());
		JSONObject page = new JSONObject("{\"accountList\":{\"accounts\":[{\"id\":101,\"productId\":\"AC_101\",\"balance\":10}]},"
				+ "\"loanList\":{\"loans\":[{\"id\":401,\"productId\":\"LN_401\"}]},"
				+ "\"depositList\":{\"deposits\":["
				+ "{\"id\":301,\"productId\":\"DP_301\",\"term\":{},\"contractAccounts\":[{\"account\":{\"id\":301},\"currentAmount\":5}]},"
				+ "{\"id\":302,\"productId\":\"DP_302\",\"contractAccounts\":[{\"account\":{\"id\":302}}]},"
				+ "{\"id\":303,\"productId\":\"DP_303\",\"term\":{}}]}}");

		// Parsed for bank 1, whose settings drop the loan. Of the deposits only DP_301, which has
		// both a term and contract accounts, is kept: DP_302 lacks a term and DP_303 lacks
		// contract accounts. Its total of 5 comes from the contract account's currentAmount.
		ProductsInfo all = ProductsInfo.parse(page, 1L, ProductsInfo.TypeMode.ALL);
		assertEquals(1, all.getAccounts().size());
		assertEquals(0, all.getLoans().size());
		assertEquals(1, all.getDeposits().size());
		assertEquals("DP_301", all.getDeposits().get(0).getProductId());
		assertEquals(5d, all.getDeposits().get(0).getTotalSum(), 0);

		// A page without lists gives empty lists, not null.
		ProductsInfo none = ProductsInfo.parse(new JSONObject("{}"), 1L, ProductsInfo.TypeMode.ALL);
		assertEquals(0, none.getDeposits().size());
	}
}
