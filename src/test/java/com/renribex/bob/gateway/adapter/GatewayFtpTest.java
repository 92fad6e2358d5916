/*
 * Each test starts its own FTP server in ftp-root and sends ESB requests through
 * GatewayDispatchTest's static helpers. It then checks the return code and the files left on the
 * server, under gateway-local and under gateway-remote. A ftplet counts PASS commands and answers
 * any command listed in refused with 550, which makes refused downloads, uploads, renames and
 * logins possible on demand. After failures, assertClosed waits for the server to report no open
 * connections, which shows the gateway logs out on error paths too.
 */
package com.renribex.bob.gateway.adapter;

import static com.renribex.bob.gateway.dispatch.GatewayDispatchTest.dispatch;
import static com.renribex.bob.gateway.dispatch.GatewayDispatchTest.request;
import static com.renribex.bob.gateway.dispatch.GatewayDispatchTest.retCode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dc.eai.config.AdapterConfig;
import com.dc.eai.load.support.LoadHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The FTP services of urn-conf.xml, each request through the dispatcher, against a real FTP server
 * that the test starts on the address, port and login of the configuration.
 */
class GatewayFtpTest {

	/**
	 * Read once when the class loads. Its ip, port, user, password and resend attributes set up
	 * the server and also the expected login count.
	 */
	static final AdapterConfig FTP = (AdapterConfig) LoadHelper.load(
			GatewayFtpTest.class.getClassLoader().getResource("urn-conf.xml"), null).products.get("urn:obj:adapter");

	/**
	 * Home directory of the FTP user. The tests use its down, up and bobj subfolders as the server
	 * side.
	 */
	static final Path ROOT = Paths.get("ftp-root").toAbsolutePath();

	/**
	 * Relative to the working directory, the same folder the gateway reads uploads from and writes
	 * downloads to.
	 */
	static final Path LOCAL = Paths.get("gateway-local");

	/**
	 * An instance field, so under JUnit's default per-test instance it starts at 0 for each test.
	 * It keeps counting across a restart within the same test.
	 */
	final AtomicInteger logins = new AtomicInteger();

	/** Commands the server answers with 550, as a server without rights or room would. */
	final Set<String> refused = new HashSet<String>();

	/**
	 * Set to null by a test that stops the server itself, so that stop() does not stop it twice.
	 */
	FtpServer server;

	@BeforeEach
	void start() throws Exception {
		// createDirectories does nothing for folders that already exist, so repeated runs are
		// fine.
		for (String dir : new String[] {"down", "up", "bobj"}) {
			Files.createDirectories(ROOT.resolve(dir));
		}
		// Uses the configured password so the gateway's login succeeds.
		// refusedLoginIsRetriedThenFails restarts the server with a different one.
		server = startServer(FTP.getAttribute("password"));
	}

	@AfterEach
	void stop() {
		if (server != null) {
			server.stop();
		}
	}

	FtpServer startServer(String password) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		// The server listens where the configuration tells the gateway to connect.
		listener.setServerAddress(FTP.getAttribute("ip"));
		listener.setPort(Integer.parseInt(FTP.getAttribute("port")));
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(FTP.getAttribute("user"));
		user.setPassword(password);
		user.setHomeDirectory(ROOT.toString());
		// Without WritePermission the server would refuse STOR and RNTO, so every upload would
		// fail.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		ftplets.put("logins", new DefaultFtplet() {
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException {
				// PASS is counted before the refusal check, so each login attempt is counted,
				// whether it is accepted or not.
				if ("PASS".equals(request.getCommand())) {
					logins.incrementAndGet();
				}
				if (refused.contains(request.getCommand())) {
					// Replying 550 and returning SKIP means the server never runs the command, so
					// nothing is stored, sent or renamed.
					session.write(new DefaultFtpReply(550, "refused"));
					return FtpletResult.SKIP;
				}
				return FtpletResult.DEFAULT;
			}
		});
		factory.setFtplets(ftplets);
		FtpServer started = factory.createServer();
		started.start();
		return started;
	}

	/** The gateway has logged out of every session it opened. */
	void assertClosed() throws Exception {
		int open = 0;
		// Polls up to 50 times with 100 ms sleeps, about 5 seconds in all, because the server
		// registers the gateway's disconnect asynchronously. open keeps the last count read, and
		// that count is what the assertion reports.
		for (int i = 0; i < 50 && (open = ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentConnectionNumber()) > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, open, "FTP connections left open");
	}

	/**
	 * Creates missing parent folders and writes UTF-8, so tests can drop files anywhere under ROOT
	 * or LOCAL.
	 */
	static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	@Test
	void downloadsNamedFilesAndHandsThemOn() throws Exception {
		// The CRLF and the Chinese text show whether the transfer changes any bytes, for example
		// by line-ending conversion.
		write(ROOT.resolve("down/a6.txt"), "对账单\r\n");
		// FILE_PATH lists names separated by a colon. With a6.txt present and b6.txt absent, the
		// test expects 0000.
		Files.deleteIfExists(ROOT.resolve("down/b6.txt"));
		assertEquals("0000", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPDOWNFILE", "FILE_PATH", "a6.txt:b6.txt"))));
		assertEquals("对账单\r\n", read(LOCAL.resolve("a6.txt")), "bytes come down as they are");
		// A downloaded file is also passed on to gateway-remote.
		assertEquals("对账单\r\n", read(Paths.get("gateway-remote", "a6.txt")));

		// With neither listed file on the server, the test expects QC28 rather than E999.
		assertEquals("QC28", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPDOWNFILE", "FILE_PATH", "x6.txt:b6.txt"))));

		refused.add("RETR");
		// The earlier copy is deleted so the next assertions can only pass on what this failed
		// call leaves behind.
		Files.delete(Paths.get("gateway-remote", "a6.txt"));
		assertEquals("E999", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPDOWNFILE", "FILE_PATH", "a6.txt"))));
		// After the refused RETR, no a6.txt may remain under gateway-local, including the one
		// written by the first call.
		assertFalse(Files.exists(LOCAL.resolve("a6.txt")), "a refused download leaves no empty file");
		assertFalse(Files.exists(Paths.get("gateway-remote", "a6.txt")), "nor hands one on");
		assertClosed();

		// With no server listening, the connection itself fails and the reply must still be E999.
		// server is set to null so that stop() skips it.
		server.stop();
		server = null;
		assertEquals("E999", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPDOWNFILE", "FILE_PATH", "a6.txt"))));
	}

	@Test
	void uploadLandsUnderItsName() throws Exception {
		write(LOCAL.resolve("up7.txt"), "凭证\r\n");
		// The target is removed so the content check reads what this run uploaded.
		Files.deleteIfExists(ROOT.resolve("up/up7.txt"));
		assertEquals("0000", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPUPFILE", "FILE_PATH", "up7.txt"))));
		assertEquals("凭证\r\n", read(ROOT.resolve("up/up7.txt")), "bytes go up as they are");
		// The test expects the upload to land under a .temp name and then be renamed;
		// refusedOrFailedUploadIsNoSuccess refuses that rename.
		assertFalse(Files.exists(ROOT.resolve("up/up7.txt.temp")), "the temp file is renamed");
	}

	@Test
	void refusedOrFailedUploadIsNoSuccess() throws Exception {
		write(LOCAL.resolve("up7c.txt"), "x");
		Files.deleteIfExists(ROOT.resolve("up/up7c.txt"));
		// Each round refuses only one command, either the store or the rename. Either refusal must
		// give E999 with no final file in up.
		for (String command : new String[] {"STOR", "RNTO"}) {
			refused.clear();
			refused.add(command);
			assertEquals("E999", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPUPFILE", "FILE_PATH", "up7c.txt"))), command);
			assertFalse(Files.exists(ROOT.resolve("up/up7c.txt")));
		}
		refused.clear();
		// A local file that does not exist must also give E999.
		assertEquals("E999", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPUPFILE", "FILE_PATH", "missing7.txt"))));
		assertClosed();
	}

	@Test
	void refusedLoginIsRetriedThenFails() throws Exception {
		server.stop();
		// Every login now fails, because the server expects a different password from the one the
		// gateway sends.
		server = startServer("not-" + FTP.getAttribute("password"));
		write(LOCAL.resolve("up7b.txt"), "x");
		assertEquals("E999", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPUPFILE", "FILE_PATH", "up7b.txt"))));
		// One first attempt plus resend retries, each sending PASS. For example, resend 2 would
		// mean 3 logins.
		assertEquals(Integer.parseInt(FTP.getAttribute("resend")) + 1, logins.get());
		assertFalse(Files.exists(ROOT.resolve("up/up7b.txt")));
	}

	@Test
	void uploadServicePutsTheFile() throws Exception {
		write(LOCAL.resolve("up8.txt"), "批量");
		// FTPUPBOBJ puts the file into the bobj folder rather than up.
		assertEquals("0000", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPUPBOBJ", "FILE_PATH", "up8.txt"))));
		assertEquals("批量", read(ROOT.resolve("bobj/up8.txt")));

		refused.add("STOR");
		write(LOCAL.resolve("up8b.txt"), "x");
		Files.deleteIfExists(ROOT.resolve("bobj/up8b.txt"));
		assertEquals("E999", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPUPBOBJ", "FILE_PATH", "up8b.txt"))));
		assertFalse(Files.exists(ROOT.resolve("bobj/up8b.txt")));
		assertClosed();
	}

	@Test
	void batchDownloadTakesOnlyMatchingFdc0Files() throws Exception {
		Path batch = ROOT.resolve("bobj/20261212");
		write(batch.resolve("FDC0_A_261212.txt"), "a\r\n");
		write(batch.resolve("FDC0_B_251212.txt"), "b");
		write(batch.resolve("XYZ_261212.txt"), "c");
		// FILE_PATH names a folder under bobj. Of three files, the test expects only
		// FDC0_A_261212.txt to come down, while one with another date part and one with another
		// prefix stay behind.
		assertEquals("0000", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPDOWNBOBJ", "FILE_PATH", "20261212"))));
		assertEquals("a\r\n", read(LOCAL.resolve("FDC0_A_261212.txt")));
		assertFalse(Files.exists(LOCAL.resolve("FDC0_B_251212.txt")));
		assertFalse(Files.exists(LOCAL.resolve("XYZ_261212.txt")));

		// A folder that does not exist on the server gives E999.
		assertEquals("E999", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPDOWNBOBJ", "FILE_PATH", "20261299"))));
		assertClosed();

		refused.add("RETR");
		// The file from the successful run is deleted so the assertion below tests this refused
		// run.
		Files.delete(LOCAL.resolve("FDC0_A_261212.txt"));
		assertEquals("E999", retCode(dispatch("ESB", request("SERVICE_CODE", "FTPDOWNBOBJ", "FILE_PATH", "20261212"))));
		assertFalse(Files.exists(LOCAL.resolve("FDC0_A_261212.txt")), "a refused download leaves no empty file");
		assertClosed();
	}
}
