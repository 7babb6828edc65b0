/*
 * Posts gid=g0001 over loopback to the stub server's scene list path, parses the reply into a
 * SceneList, and checks both the parsed scenes and the gid the server recorded.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;

import com.cymevel.gmobile.model.SceneList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerReplyTest extends AppTestSupport {

	@Test
	public void sceneListParsesTheSceneReplyServedOverLoopback() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ context.getString(R.string.URL_SCENEN_LIST_VIEW)).openConnection();
		// Turning on output makes HttpURLConnection send a POST, so gid travels as a form-encoded
		// body, which the server parses like a query.
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write("gid=g0001".getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			in.transferTo(body);
		}
		SceneList scenes = new SceneList();
		scenes.transferFormJson(body.toString("UTF-8"));

		assertEquals(2, scenes.getSceneList().size());
		assertEquals("回家", scenes.findById(1).getSceneName());
		assertEquals("g0001", server.last("/scenen_list_view").params.get("gid"));
	}
}
