/*
 * Calls the SDK's request classes directly against the PlatformServer and checks the TaskResult
 * each one yields. On success that is the data; on a refusal it is the server's code and message.
 * When no server answers, or the answer is incomplete, it is the SDK's own network or server error
 * code. checkApp builds an ad hoc BaseRequest whose parameters can be altered after signing and
 * whose parsing needs a named field, and run executes any AsyncTask and waits for it on the main
 * looper.
 */
package com.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privilin.lib.Utils.AsyncTask;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.AppInfo;
import com.privilin.loginplugin.config.loader.ConfigLoader;
import com.privilin.loginplugin.errors.ErrorCodes;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.loginplugin.net.ApiResponse;
import com.privilin.loginplugin.net.BaseRequest;
import com.privilin.loginplugin.security.signing.RequestSigner;
import com.privilin.payPlugin.request.CheckAppRequest;
import com.privilin.payPlugin.request.QueryOrderRequest;
import com.privilin.payPlugin.request.XOrderConsumeRequest;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;

public class RequestLayerTest extends SdkTestBase {

	@Before
	public void load() {
		ConfigLoader.load(game);
	}

	@Test
	public void answersGiveTheDataOrTheServersMessage() throws Exception {
		HashMap<String, Object> app = new HashMap<String, Object>();
		app.put("appInfo", new AppInfo(game, "10001"));
		// checkapp with an AppInfo for 10001 succeeds and gives the data 1.
		TaskResult ok = run(new CheckAppRequest(game), app);
		assertTrue(ok.success);
		assertEquals("1", ok.data);

		HashMap<String, Object> order = new HashMap<String, Object>();
		order.put("orderid", "424242");
		order.put("appId", "10001");
		// An order id the server does not know is refused with 1001, and the server's message is
		// kept as given.
		TaskResult unknown = run(new QueryOrderRequest(game), order);
		assertFalse(unknown.success);
		assertEquals(1001, unknown.code);
		assertEquals("订单不存在", unknown.message);
		// List equality checks that exactly these two actions reached the server, and in this
		// order.
		assertEquals(List.of("checkapp", "gtorder"), server.actions());
	}

	@Test
	public void aValueChangedAfterSigningIsRefused() throws Exception {
		// tamper swaps ap to 10002 after signing, so the server's signature check fails with 1001.
		TaskResult result = run(checkApp(true, "status"), null);
		assertEquals(1001, result.code);
		assertEquals("签名校验失败", result.message);
	}

	@Test
	public void noServerGivesTheNetworkError() throws Exception {
		// Binding port 0 takes a free port, and closing it at once leaves a port where most likely
		// nothing listens, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("privilin.server", "http://127.0.0.1:" + socket.getLocalPort());
		// The config is loaded again because the @Before load read the earlier server address; the
		// @After in SdkTestBase clears the property.
		ConfigLoader.load(game);
		TaskResult result = run(checkApp(false, "status"), null);
		assertEquals(ErrorCodes.networkErrorCode, result.code);
		assertEquals(ErrorMessages.networkExceptionMessage, result.message);
	}

	@Test
	public void anAnswerLackingAFieldGivesTheServerError() throws Exception {
		// A checkapp answer has no orderid, so getString throws JSONException; the test expects
		// that to come back as serverErrorCode rather than as an exception.
		TaskResult result = run(checkApp(false, "orderid"), null);
		assertFalse(result.success);
		assertEquals(ErrorCodes.serverErrorCode, result.code);
		assertEquals(ErrorMessages.serverFailureMessage, result.message);
	}

	@Test
	public void aConsumeRefusalWithoutDataKeepsTheServersCodeAndMessage() throws Exception {
		Method parse = BaseRequest.class.getDeclaredMethod("parseResponse", Object.class, String.class);
		parse.setAccessible(true);
		// The answer is encrypted the way this test builds it: DESede in ECB mode with PKCS5
		// padding under RequestSigner.DESEDE_KEY, then Base64.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(RequestSigner.DESEDE_KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
		// The answer carries a code and a message but no data.
		String answer = "{\"code\":1001,\"message\":\"订单已支付\"}";
		TaskResult result = (TaskResult) parse.invoke(new XOrderConsumeRequest(game), null,
				Base64.getEncoder().encodeToString(cipher.doFinal(answer.getBytes(StandardCharsets.UTF_8))));
		assertFalse(result.success);
		assertEquals(1001, result.code);
		assertEquals("订单已支付", result.message);
	}

	/** A checkapp request whose answer must hold the field; tamper changes a value after signing. */
	private BaseRequest checkApp(final boolean tamper, final String field) {
		return new BaseRequest("https://api.gameplatform.example/ac.php", true, game) {
			@SuppressWarnings("unchecked")
			protected List buildParams() {
				List params = new ArrayList();
				TaskResult.addParam(params, "ap", "10001");
				// Signing covers only ap. When tamper is set, index 0 is then overwritten, and the
				// action a is appended after signing, outside the list that sign() received.
				params = RequestSigner.sign(params, "an").toList();
				if (tamper) {
					params.set(0, new BasicNameValuePair("ap", "10002"));
				}
				params.add(new BasicNameValuePair("a", "checkapp"));
				return params;
			}

			protected TaskResult parseResponse(Object extra, String response) throws JSONException {
				ApiResponse answer = new ApiResponse(RequestSigner.decrypt(response));
				TaskResult result = new TaskResult();
				result.code = answer.code;
				result.message = answer.message;
				// getString throws JSONException when the field is missing; without data, data
				// stays null and only the code and message are passed on.
				result.data = answer.data == null ? null : answer.data.getString(field);
				return result;
			}
		};
	}

	/**
	 * Starts the task with params and polls isRunning for up to about 5 s while the main looper
	 * runs; the result is read even if the wait ran out.
	 */
	private static TaskResult run(final AsyncTask task, Object params) throws Exception {
		task.execute(params);
		waitFor(() -> !task.isRunning());
		return task.getResult();
	}
}
