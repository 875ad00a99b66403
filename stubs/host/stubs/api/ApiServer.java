// Stand-in for the app's servers: the API server (index.php?r=..., msgSend/send.php, Home/Index pages), the UpYun file
// storage (POST http://v0.api.upyun.com/<bucket>) and the image/download hosts. It is an HTTP proxy: the app's requests
// arrive with absolute URIs and are served, whatever the host, from in-memory state seeded from stubs/data/seed.json.
package stubs.api;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mc.youyuanhui.domain.Huodong;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.domain.UserVerify;
import com.mc.youyuanhui.utils.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
	static final Gson G = new Gson();
	static final Gson NULLS = new GsonBuilder().serializeNulls().create();
	static final String[][] IMG_FOLDERS = { { "idcard_img", "idcard" }, { "xueli_img", "xueli" }, { "work_img", "work" },
			{ "car_img", "car" }, { "house_img", "house" }, { "qualified_img", "qualified" } };
	static final Map<String, String> COUNTERS = Map.of("hdRec", "new_hd_rec_num", "fan", "new_fan_num", "visit",
			"new_visit_num", "system", "new_system_num");

	static class Acc {
		JsonObject info, verify;
		String tel, pwd, token, chatPwd;
		List<JsonObject> photos = new ArrayList<>(), blacks = new ArrayList<>(), trades = new ArrayList<>();
		Set<Integer> follows = new LinkedHashSet<>();
		Map<String, List<JsonObject>> notes = new HashMap<>();

		int uid() {
			return gi(info, "uid");
		}
	}

	// a TLS key for the app's API hosts made once per JVM and trusted by the app's client (set before its first https call)
	static final String PASS = "apiserver";
	static final String HOSTS = "api.server.example,www.dating-app.example,www.app.example,www.club.example,"
			+ "www.api-host.example,www.api-server.example,www.app-host.example,api.example,www.appserver.example,"
			+ "www.datingclub.example,www.api.example";
	// the UpYun form secret: only the server knows it and signs the app's upload policies with it
	final String formSecret = UUID.randomUUID().toString();
	static final Path KEYS = keys();
	final HttpServer http;
	final HttpsServer https;
	final ServerSocket front;
	final JsonObject seed;
	final Map<Integer, Acc> accs = new LinkedHashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, String> sms = new HashMap<>();
	final List<JsonObject> events = new ArrayList<>(), enrolls = new ArrayList<>(), codes = new ArrayList<>(),
			reports = new ArrayList<>(), feedbacks = new ArrayList<>();
	int nextId = 1;
	// the request being served (requests are served one at a time)
	Map<String, String> p;
	Acc me;

	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	public int port() {
		return front.getLocalPort();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		http.stop(0);
		https.stop(0);
	}

	// the release the heartbeat offers (MainActivity asks to update when it is above the app's versionCode)
	public synchronized void setAndroidVersion(int version) {
		seed.addProperty("android_version", version);
	}

	// the code of the last SMS sent to the phone (type reg / pwdfind), as the user reads it; null when none
	public synchronized String smsCode(String tel, String type) {
		return sms.get(tel + "|" + type);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
	}

	ApiServer(int port) throws IOException {
		seed = JsonParser.parseString(Files.readString(Path.of("stubs/data/seed.json"))).getAsJsonObject();
		load();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", this::handle);
			s.start();
		}
		front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			try {
				while (true) {
					Socket c = front.accept();
					daemon(() -> tunnel(c));
				}
			} catch (IOException e) {
				// stopped
			}
		});
	}

	static Path keys() {
		// one key a JVM: each Robolectric sandbox loads this class anew, and the TLS client keeps the first trust store
		String made = System.getProperty("javax.net.ssl.trustStore", "");
		if (made.contains("apiserver") && Files.exists(Path.of(made)))
			return Path.of(made);
		try {
			Path f = Files.createTempFile("apiserver", ".p12");
			Files.delete(f);
			f.toFile().deleteOnExit();
			if (new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg",
					"RSA", "-alias", "api", "-dname", "CN=www.app.example", "-ext", "SAN=dns:" + HOSTS.replace(",", ",dns:"), "-keystore",
					f.toString(), "-storetype", "PKCS12", "-storepass", PASS, "-validity", "2").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() != 0)
				throw new IllegalStateException("keytool failed");
			System.setProperty("javax.net.ssl.trustStore", f.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", PASS);
			return f;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	static SSLContext tls() throws IOException {
		try (InputStream in = Files.newInputStream(KEYS)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASS.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, PASS.toCharArray());
			// the default provider's TLS (under Robolectric, Conscrypt: the JDK's own fails to start beside it)
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	// the proxy port: a CONNECT (the app's https URLs) is tunnelled to the HTTPS server, any other request goes to the HTTP one
	void tunnel(Socket c) {
		try (c) {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b, last = 0; last != 0x0d0a0d0a && (b = c.getInputStream().read()) >= 0; last = last << 8 | b)
				head.write(b);
			boolean connect = head.toString(UTF_8).startsWith("CONNECT ");
			try (Socket s = new Socket("127.0.0.1", (connect ? https : http).getAddress().getPort())) {
				(connect ? c : s).getOutputStream().write(connect ? "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8)
						: head.toByteArray());
				Thread back = daemon(() -> pipe(s, c));
				pipe(c, s);
				back.join();
			}
		} catch (IOException | InterruptedException e) {
			// the connection ended
		}
	}

	static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	// ---- seed ----

	void load() {
		int now = now();
		for (JsonElement el : seed.getAsJsonArray("users")) {
			JsonObject u = el.getAsJsonObject();
			Acc a = newAcc(gi(u, "uid"));
			a.tel = gs(u, "telphone");
			a.pwd = gs(u, "password");
			merge(a.info, u.getAsJsonObject("info"));
			merge(a.verify, u.getAsJsonObject("info"));
			merge(a.verify, u.getAsJsonObject("verify"));
			image(key("avatar", a.uid(), "avatar_" + a.uid() + ".jpg"));
			for (JsonElement ph : arr(u, "photos")) {
				a.photos.add(obj("img_name", ph.getAsString()));
				image(key("photo", a.uid(), ph.getAsString()));
			}
			for (String[] f : IMG_FOLDERS)
				for (String n : gs(a.verify, f[0]).split(";"))
					if (!n.isEmpty())
						image(key(f[1], a.uid(), n));
			for (JsonElement c : arr(u, "invite_codes"))
				codes.add(obj("id", nextId++, "uid", a.uid(), "code", c.getAsJsonObject().get("code").getAsString(),
						"expired_time", now + gi(c.getAsJsonObject(), "expires_in"), "used_uid", 0));
		}
		for (JsonElement el : seed.getAsJsonArray("users")) {
			JsonObject u = el.getAsJsonObject();
			Acc a = accs.get(gi(u, "uid"));
			for (JsonElement f : arr(u, "follows"))
				a.follows.add(f.getAsInt());
			for (JsonElement n : arr(u, "system_notices"))
				notify(a, "system", obj("content", n.getAsString(), "created_time", now));
			if (gi(u, "money") > 0)
				charge(a, gi(u, "money"), 1, "账户充值");
		}
		for (JsonElement el : seed.getAsJsonArray("events")) {
			JsonObject e = merged(new Huodong(), el.getAsJsonObject());
			for (String t : new String[] { "time_start", "time_end", "time_enroll" })
				e.addProperty(t, now + gi(e, t));
			image("/huodong/" + gi(e, "hid") + ".jpg");
			JsonArray pics = new JsonArray();
			for (JsonElement pe : arr(el.getAsJsonObject(), "pics")) {
				JsonObject pic = pe.getAsJsonObject().deepCopy();
				pic.addProperty("tid", nextId++);
				if (pic.has("img_name"))
					image("/hdpic/" + gi(pic, "tid") + "/" + gs(pic, "img_name"));
				pics.add(pic);
			}
			e.add("pics", pics);
			e.addProperty("is_exp", gi(el.getAsJsonObject(), "is_exp"));
			events.add(e);
		}
		for (JsonElement el : seed.getAsJsonArray("enrolls")) {
			JsonObject en = el.getAsJsonObject();
			Acc a = accs.get(gi(en, "uid"));
			JsonObject e = event(gi(en, "hid"));
			int price = price(e, a);
			charge(a, -price, 0, "活动报名：" + gs(e, "title"));
			enrolls.add(obj("uid", a.uid(), "hid", gi(e, "hid"), "paid", price));
		}
		for (Map.Entry<String, JsonElement> pg : seed.getAsJsonObject("pages").entrySet())
			for (JsonElement it : pg.getValue().getAsJsonArray())
				if (it.getAsJsonObject().has("img_name"))
					image("/page/" + gi(it.getAsJsonObject(), "area_id") + "/" + gs(it.getAsJsonObject(), "img_name"));
		files.put(URI.create(gs(seed, "android_url")).getPath(), "PK youyuanhui update package".getBytes(UTF_8));
	}

	// a small PNG of a colour taken from the key, stored under that key
	void image(String key) {
		BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				im.setRGB(x, y, key.hashCode() + (x / 12 + y / 12) * 0x101010);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, "png", b);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		files.put(key, b.toByteArray());
	}

	Acc newAcc(int uid) {
		Acc a = new Acc();
		a.info = blank(new UserInfo());
		a.verify = blank(new UserVerify());
		a.info.addProperty("uid", uid);
		a.verify.addProperty("uid", uid);
		// the chat account, made on the chat server with a password that only this server hands out
		a.chatPwd = UUID.randomUUID().toString().replace("-", "");
		EMChatManager.getInstance().createAccountOnServer("user_" + uid, a.chatPwd);
		accs.put(uid, a);
		return a;
	}

	// every field of one of the app's domain classes, Strings as ""
	static JsonObject blank(Object domain) {
		JsonObject o = NULLS.toJsonTree(domain).getAsJsonObject();
		for (String k : new ArrayList<>(o.keySet()))
			if (o.get(k).isJsonNull())
				o.addProperty(k, "");
		return o;
	}

	static JsonObject merged(Object domain, JsonObject values) {
		JsonObject o = blank(domain);
		merge(o, values);
		return o;
	}

	static void merge(JsonObject o, JsonObject values) {
		if (values != null)
			for (String k : values.keySet())
				if (o.has(k))
					o.add(k, values.get(k));
	}

	// ---- HTTP ----

	synchronized void handle(HttpExchange ex) throws IOException {
		URI u = ex.getRequestURI();
		String path = u.getPath(), host = u.getHost() != null ? u.getHost() : ex.getRequestHeaders().getFirst("Host");
		byte[] body = ex.getRequestBody().readAllBytes(), out;
		p = form(u.getRawQuery());
		String ct = ex.getRequestHeaders().getFirst("Content-Type"), type = "application/json; charset=utf-8";
		if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
			p.putAll(form(new String(body, UTF_8)));
		int status = 200;
		try {
			if (host != null && host.startsWith("v0.api.upyun.com") && ex.getRequestMethod().equals("POST")) {
				JsonObject r = upload(path.substring(1), body);
				status = gi(r, "code");
				out = r.toString().getBytes(UTF_8);
			} else if (path.startsWith("/API/") && !(ex instanceof HttpsExchange)) {
				// the API takes passwords, codes and tokens over https only
				status = 403;
				out = err(1403, "请使用https").toString().getBytes(UTF_8);
			} else if (path.equals("/API/index.php"))
				out = api(p.getOrDefault("r", "")).toString().getBytes(UTF_8);
			else if (path.equals("/API/msgSend/send.php"))
				out = sms().toString().getBytes(UTF_8);
			else if (path.startsWith("/index.php/Home/Index/")) {
				type = "text/html; charset=utf-8";
				out = ("<html><head><meta charset=\"utf-8\"></head><body>" + page(path.substring(22)) + "</body></html>")
						.getBytes(UTF_8);
			} else {
				out = files.get(path.replaceFirst("!.*", ""));
				if (out == null) {
					status = 404;
					out = "not found".getBytes(UTF_8);
					type = "text/plain";
				} else
					type = Objects.requireNonNullElse(URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(out)),
							"application/octet-stream");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = err(1001, "参数错误").toString().getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// one request a connection: an answer on a reused (tunnelled) connection was at times held back for seconds
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&"))
				if (!kv.isEmpty()) {
					int i = kv.indexOf('=');
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
				}
		return m;
	}

	JsonObject upload(String bucket, byte[] body) {
		JsonObject pol = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(s("policy")), UTF_8)).getAsJsonObject();
		if (pol.get("expiration").getAsLong() < now())
			return obj("code", 400, "message", "policy已过期");
		if (!s("signature").equals(MD5.getMD5String(s("policy") + "&" + formSecret)))
			return obj("code", 400, "message", "签名错误");
		if (!bucket.equals(gs(pol, "bucket")))
			return obj("code", 400, "message", "bucket不一致");
		String key = gs(pol, "save-key").startsWith("/") ? gs(pol, "save-key") : "/" + gs(pol, "save-key");
		// The whole request body is kept as the file, and the policy and signature come only from
		// the query string or a url-encoded body. UpYun's form API takes the policy, the signature
		// and the file as fields of a multipart/form-data body and keeps only the file field.
		files.put(key, body);
		return obj("code", 200, "message", "ok", "url", key);
	}

	// signs an upload policy of the app whose save-key is a file of the user's own (/<folder>/<uid/100000>/<uid/1000>/<name>)
	JsonObject uploadSign() {
		JsonObject pol = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(s("policy")), UTF_8)).getAsJsonObject();
		String[] k = gs(pol, "save-key").split("/", -1);
		if (k.length != 5 || !Set.of("avatar", "photo", "idcard", "xueli", "work", "car", "house", "qualified").contains(k[1])
				|| !gs(pol, "save-key").equals(key(k[1], me.uid(), k[4])) || k[4].isEmpty())
			return err(1001, "上传路径不正确");
		return ok("signature", MD5.getMD5String(s("policy") + "&" + formSecret));
	}

	String page(String name) {
		if (name.startsWith("hd_quit_rule/hid/")) {
			JsonObject e = event(Integer.parseInt(name.substring(17)));
			if (e == null)
				return "<p>活动不存在</p>";
			return "<h3>" + gs(e, "title") + "</h3><p>报名截止时间：" + date("yyyy年M月d日 HH:mm", gi(e, "time_enroll"))
					+ "</p><p>报名截止前退出活动，报名费全额退回账户余额；报名截止后、活动开始前退出，退回报名费的一半；活动开始后不能退出。</p>";
		}
		return seed.getAsJsonObject("html").has(name) ? gs(seed.getAsJsonObject("html"), name) : "<p>页面不存在</p>";
	}

	JsonObject sms() {
		String tel = s("telphone"), type = s("type");
		if (!tel.matches("1\\d{10}"))
			return err(1001, "手机号格式不正确");
		if (!type.equals("reg") && !type.equals("pwdfind"))
			return err(1001, "参数错误");
		if (type.equals("reg") && byTel(tel) != null)
			return err(1002, "该手机号已注册");
		if (type.equals("pwdfind") && byTel(tel) == null)
			return err(1003, "该手机号尚未注册");
		sms.put(tel + "|" + type, String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
		return ok("return_info", "验证码已发送，请注意查收");
	}

	// ---- API ----

	JsonObject api(String r) {
		me = null;
		if (p.containsKey("uid")) {
			me = accs.get(Integer.valueOf(p.get("uid")));
			if (me == null || !Objects.equals(me.token, p.get("token")))
				return err(1100, "登录已失效，请重新登录");
		}
		switch (r) {
		case "user/login":
			return login();
		case "user/register":
			return register();
		case "user/codeCheck":
			return codeCheck();
		case "user/pwdEdit":
			return pwdEdit();
		case "setting/cityList":
			return ok("list", seed.getAsJsonObject("cities").has(s("id")) ? seed.getAsJsonObject("cities").get(s("id")) : new JsonArray());
		}
		if (me == null)
			return err(1100, "请先登录");
		switch (r) {
		case "setting/heartBeat":
			return ok("user_info", info(me), "telphone", me.tel, "invide_code_num", myCodes().size(), "user_verify", verify(me),
					"user_photo", me.photos, "android_url", gs(seed, "android_url"), "android_version", gi(seed, "android_version"));
		case "setting/dubaiList":
			return ok("list", seed.get("dubai"));
		case "setting/store":
			return ok("list", seed.get("stores"));
		case "setting/page":
			return seed.getAsJsonObject("pages").has(s("type")) ? ok("list", seed.getAsJsonObject("pages").get(s("type")))
					: err(1001, "页面不存在");
		case "setting/feedback":
			if (s("fb_content").isBlank())
				return err(1001, "反馈内容不能为空");
			feedbacks.add(obj("uid", me.uid(), "fb_content", s("fb_content"), "created_time", now()));
			return ok("return_info", "感谢您的反馈");
		case "userInfo/myInfo":
			return ok("user_info", info(me), "photo", me.photos);
		case "userInfo/update":
			return infoUpdate();
		case "userInfo/search":
			return search();
		case "userInfo/dataCity":
			return ok("user_count", accs.values().stream().filter(a -> gi(a.info, "member_status") == 1
					&& gi(a.info, "city_id") == gi(me.info, "city_id")).count(), "time_end", date("yyyy年M月d日", now()),
					"city_name", gs(me.info, "city_name"));
		case "userInfo/profile":
			return profile();
		case "upload/sign":
			return uploadSign();
		case "photo/list":
			return ok("list", me.photos);
		case "photo/upload":
			return photoUpload();
		case "photo/delete":
			return photoDelete();
		case "userVerify/info":
			return ok("verify_info", verify(me));
		case "userVerify/update":
			return verifyUpdate();
		case "userVerify/apply":
			return verifyApply();
		case "userVerify/feePay":
			if (gi(me.verify, "member_fee") > 0)
				return err(1001, "会员费已缴纳");
			me.verify.addProperty("member_fee", gi(seed, "member_fee"));
			return ok("verify_info", verify(me));
		case "userRelation/followList":
			return ok("list", me.follows.stream().map(f -> contact(accs.get(f))).collect(Collectors.toList()));
		case "userRelation/follow":
		case "userRelation/unfollow":
		case "userRelation/fanDelete":
		case "userBlack/add":
		case "userBlack/delete":
			return relationAction(r);
		case "userBlack/list":
			return ok("list", me.blacks.stream().map(b -> {
				JsonObject o = b.deepCopy();
				o.addProperty("f_nickname", gs(accs.get(gi(b, "f_uid")).info, "nickname"));
				return o;
			}).collect(Collectors.toList()));
		case "recommend/index":
			return recommend();
		case "report/user":
			if (accs.get(i("rp_uid")) == null)
				return err(1001, "用户不存在");
			if (s("rp_content").isBlank())
				return err(1001, "举报内容不能为空");
			reports.add(obj("uid", me.uid(), "rp_uid", i("rp_uid"), "rp_content", s("rp_content"), "created_time", now()));
			return ok("return_info", "举报已提交，我们会尽快处理");
		case "money/list":
			return ok("list", me.trades.stream().filter(t -> i("last_tid") == 0 || gi(t, "tid") < i("last_tid")).limit(20)
					.collect(Collectors.toList()));
		case "notification/hdRec":
		case "notification/fan":
		case "notification/visit":
		case "notification/system":
			String kind = r.substring(13);
			me.info.addProperty(COUNTERS.get(kind), 0);
			return ok("list", me.notes.getOrDefault(kind, List.of()));
		case "huodong/index":
			return ok("list", gi(me.info, "member_status") != 1 ? List.of() : hdPage(e -> gi(e, "is_exp") == 0));
		case "huodong/listExp":
			return ok("list", hdPage(e -> gi(e, "is_exp") == 1));
		case "huodong/detail":
			return detail();
		case "huodong/search":
			return ok("list", events.stream().filter(e -> (s("day").isEmpty() || date("yyyy-MM-dd", gi(e, "time_start")).equals(s("day")))
					&& (gs(e, "title") + gs(e, "info_address") + gs(e, "info_des")).contains(s("keyword")))
					.sorted(Comparator.comparingInt(e -> distance(e) >= 0 ? distance(e) : gi(e, "time_start")))
					.map(e -> enrollRow(e, null)).collect(Collectors.toList()));
		case "hdEnroll/hdList": {
			JsonObject e = event(i("hid"));
			if (e == null)
				return err(1001, "活动不存在");
			return ok("enroll_list", enrolls.stream().filter(en -> gi(en, "hid") == gi(e, "hid")).map(en -> enrollRow(e, accs.get(gi(en, "uid"))))
					.collect(Collectors.toList()), "time_end", gi(e, "time_end") <= now() ? gi(e, "time_end") : 0);
		}
		case "hdEnroll/myList":
		case "hdEnroll/myListOn":
			return ok("list", enrolls.stream().filter(en -> gi(en, "uid") == me.uid()).map(en -> event(gi(en, "hid")))
					.filter(e -> r.endsWith("myList") || gi(e, "time_end") > now()).map(e -> enrollRow(e, me))
					.collect(Collectors.toList()));
		case "hdEnroll/apply":
			return enrollApply();
		case "hdEnroll/quitCheck":
		case "hdEnroll/quit":
			return quit(r.endsWith("quit"));
		case "invite/create":
			return inviteCreate();
		case "invite/codeList":
			return ok("list", myCodes());
		}
		return err(1404, "接口不存在");
	}

	JsonObject login() {
		Acc a = byTel(s("telphone"));
		if (a == null || !a.pwd.equals(MD5.getMD5String(s("password"))))
			return err(1001, "手机号或密码错误");
		a.token = UUID.randomUUID().toString().replace("-", "");
		return ok("user_info", info(a), "token", a.token, "chat_password", a.chatPwd);
	}

	JsonObject register() {
		String tel = s("telphone");
		if (!tel.matches("1\\d{10}"))
			return err(1001, "手机号格式不正确");
		if (s("password").isEmpty())
			return err(1001, "密码不能为空");
		if (byTel(tel) != null)
			return err(1002, "该手机号已注册");
		if (s("code").isEmpty() || !s("code").equals(sms.get(tel + "|reg")))
			return err(1003, "验证码错误");
		if (i("gender") != 1 && i("gender") != 2)
			return err(1001, "请选择性别");
		JsonObject code = null;
		if (!s("invite_code").isEmpty()) {
			code = code(s("invite_code"));
			if (code == null)
				return err(1004, "邀请码无效或已被使用");
		}
		sms.remove(tel + "|reg");
		Acc a = newAcc(accs.keySet().stream().max(Integer::compare).orElse(10000) + 1);
		a.tel = tel;
		a.pwd = MD5.getMD5String(s("password"));
		a.token = UUID.randomUUID().toString().replace("-", "");
		a.info.addProperty("gender", i("gender"));
		a.info.addProperty("city_id", i("city_id"));
		a.info.addProperty("city_name", s("city_name"));
		if (code != null) {
			code.addProperty("used_uid", a.uid());
			a.info.addProperty("invite_uid", gi(code, "uid"));
		}
		notify(a, "system", obj("content", "欢迎加入优缘会！请完善个人资料并提交认证，申请成为会员后即可报名参加活动。", "created_time", now()));
		return ok("user_info", info(a), "token", a.token, "chat_password", a.chatPwd);
	}

	JsonObject codeCheck() {
		JsonObject c = code(s("code"));
		if (c == null)
			return err(1004, "邀请码无效或已被使用");
		JsonObject owner = accs.get(gi(c, "uid")).info;
		return ok("description", "此邀请码由" + gs(owner, "city_name") + "会员“" + gs(owner, "nickname") + "”赠送，有效期至"
				+ date("yyyy-MM-dd", gi(c, "expired_time")) + "，可以继续注册。");
	}

	JsonObject pwdEdit() {
		Acc a = byTel(s("telphone"));
		if (a == null)
			return err(1003, "该手机号尚未注册");
		if (s("code").isEmpty() || !s("code").equals(sms.get(s("telphone") + "|pwdfind")))
			return err(1003, "验证码错误");
		if (s("password").isEmpty())
			return err(1001, "密码不能为空");
		sms.remove(s("telphone") + "|pwdfind");
		a.pwd = MD5.getMD5String(s("password"));
		a.token = null;
		return ok("return_info", "密码修改成功");
	}

	JsonObject infoUpdate() {
		if (p.containsKey("nickname") && s("nickname").isBlank())
			return err(1001, "昵称不能为空");
		put(me.info, "nickname,home_name,height,figure,marry_time,home_id,ethnic,marriage,salary,birth_year,birth_month,birth_day,"
				+ "housing,dubai,privacy_school,privacy_company,lover_reside_name,lover_housing,lover_age_low,lover_age_high,"
				+ "lover_height_low,lover_height_high,lover_reside_id,lover_salary,lover_marriage");
		return ok("user_info", info(me));
	}

	JsonObject search() {
		String k = s("p_uid").trim();
		if (k.isEmpty())
			return err(1001, "请输入搜索内容");
		JsonObject user = accs.values().stream().filter(a -> a != me && String.valueOf(a.uid()).equals(k)).findFirst().map(this::shown).orElse(new JsonObject());
		return ok("user", user);
	}

	JsonObject profile() {
		Acc a = accs.get(i("p_uid"));
		if (a == null)
			return err(1001, "用户不存在");
		if (a != me) {
			notify(a, "visit", obj("v_uid", me.uid(), "v_nickname", gs(me.info, "nickname"), "v_time", now()));
		}
		return ok("user_info", shown(a), "photo", a.photos, "relation", relation(me, a));
	}

	JsonObject photoUpload() {
		String img = s("img_name");
		if (img.isEmpty() || !files.containsKey(key("photo", me.uid(), img)))
			return err(1001, "图片未上传成功");
		if (me.photos.size() >= 8)
			return err(1001, "最多上传8张照片");
		JsonObject ph = obj("img_name", img);
		me.photos.add(ph);
		return ok("photo", ph);
	}

	JsonObject photoDelete() {
		if (!me.photos.removeIf(ph -> gs(ph, "img_name").equals(s("img_name"))))
			return err(1001, "照片不存在");
		files.remove(key("photo", me.uid(), s("img_name")));
		return ok();
	}

	JsonObject verifyUpdate() {
		for (String[] f : IMG_FOLDERS)
			for (String n : s(f[0]).split(";"))
				if (!n.isEmpty() && !files.containsKey(key(f[1], me.uid(), n)))
					return err(1001, "图片未上传成功");
		if (s("is_avatar").equals("1") && !files.containsKey(key("avatar", me.uid(), "avatar_" + me.uid() + ".jpg")))
			return err(1001, "头像未上传成功");
		if (p.containsKey("idcard_img") && (s("realname").isBlank() || s("idno").isBlank()))
			return err(1001, "请填写姓名和身份证号");
		put(me.verify, "realname,idno,idcard_img,school_name,xueli,zhuanye,xueli_img,xueli_des,company_name,job,hangye,"
				+ "company_type,work_img,work_des,car_num,car_brand,car_des,car_img,house_num,house_des,house_img,house_city,"
				+ "qualified_type,qualified_des,qualified_img,is_promise,is_avatar,qqnumber");
		put(me.info, "school_name,xueli,zhuanye,company_name,job,company_type");
		String[][] sections = { { "idcard_img", "idcard_status" }, { "xueli_img", "xueli_status" }, { "work_img", "work_status" },
				{ "car_img", "car_status" }, { "house_img", "house_status" } };
		for (String[] sc : sections)
			if (p.containsKey(sc[0]))
				me.verify.addProperty(sc[1], 2);
		if (p.containsKey("car_num"))
			me.info.addProperty("verify_car_num", i("car_num"));
		if (p.containsKey("house_num"))
			me.info.addProperty("verify_house_num", i("house_num"));
		return ok("verify_info", verify(me));
	}

	JsonObject verifyApply() {
		JsonObject in = info(me), v = verify(me);
		String missing = gi(in, "member_status") == 1 ? "您已经是会员" : gi(in, "member_status") == 2 ? "资料正在审核中"
				: gs(in, "nickname").isEmpty() ? "亲，基本信息还未提交呢~" : gi(v, "photo_num") == 0 ? "亲，个人形象照还没提交呢~"
				: gi(in, "lover_housing") == 0 ? "亲，征友意向还没提交呢~" : gs(in, "dubai").isEmpty() ? "亲，内心独白提交呢~"
				: gi(v, "idcard_status") == 0 ? "身份认证还未提交" : gi(v, "work_status") == 0 ? "工作认证还未提交"
				: gi(v, "xueli_status") == 0 ? "学历认证还未提交" : gi(v, "member_fee") == 0 ? "您还没有缴纳会员费" : null;
		if (missing != null)
			return err(1001, missing);
		me.verify.addProperty("apply_status", 1);
		me.verify.addProperty("apply_time", now());
		me.info.addProperty("member_status", 2);
		return ok("verify_info", verify(me), "member_status", 2);
	}

	JsonObject relationAction(String r) {
		Acc a = accs.get(i("f_uid"));
		if (a == null || a == me)
			return err(1001, "用户不存在");
		boolean black = me.blacks.stream().anyMatch(b -> gi(b, "f_uid") == a.uid());
		switch (r) {
		case "userRelation/follow":
			if (a.blacks.stream().anyMatch(b -> gi(b, "f_uid") == me.uid()))
				return err(1007, "对方已将您加入黑名单");
			if (black)
				return err(1001, "请先将TA移出黑名单");
			if (!me.follows.add(a.uid()))
				return err(1001, "您已关注TA");
			notify(a, "fan", obj("f_uid", me.uid(), "f_nickname", gs(me.info, "nickname"), "created_time", now()));
			return ok("return_info", "关注成功", "relation", relation(me, a));
		case "userRelation/unfollow":
			if (!me.follows.remove(a.uid()))
				return err(1001, "您没有关注TA");
			return ok("return_info", "已取消关注", "relation", relation(me, a));
		case "userRelation/fanDelete":
			if (!a.follows.remove(me.uid()))
				return err(1001, "TA不是您的粉丝");
			return ok("return_info", "已删除粉丝", "relation", relation(me, a));
		case "userBlack/add":
			if (black)
				return err(1001, "TA已在黑名单中");
			me.follows.remove(a.uid());
			a.follows.remove(me.uid());
			me.blacks.add(0, obj("bid", nextId++, "f_uid", a.uid(), "b_time", date("yyyy-MM-dd HH:mm", now())));
			return ok("return_info", "已加入黑名单", "relation", relation(me, a));
		default:
			if (!me.blacks.removeIf(b -> gi(b, "f_uid") == a.uid()))
				return err(1001, "TA不在黑名单中");
			return ok("return_info", "已移出黑名单", "relation", relation(me, a));
		}
	}

	JsonObject recommend() {
		return ok("list", accs.values().stream().filter(a -> a != me && gi(a.info, "member_status") == 1
				&& gi(a.info, "gender") != gi(me.info, "gender") && (relation(me, a) & 4) == 0
				&& a.blacks.stream().noneMatch(b -> gi(b, "f_uid") == me.uid())).map(a -> {
					JsonObject r = new JsonObject();
					for (String k : "uid,nickname,verify_car_num,verify_house_num,city_name,age,height,salary,job,xueli,dubai,marry_time"
							.split(","))
						r.add(k, info(a).get(k));
					r.addProperty("hd_title", enrolls.stream().filter(en -> gi(en, "uid") == a.uid()).map(en -> event(gi(en, "hid")))
							.filter(e -> gi(e, "time_end") > now()).map(e -> gs(e, "title")).findFirst().orElse(""));
					return r;
				}).collect(Collectors.toList()));
	}

	List<JsonObject> hdPage(Predicate<JsonObject> kind) {
		return events.stream().filter(e -> kind.test(e) && gi(e, "time_end") > now() && (i("last_hid") == 0 || gi(e, "hid") < i("last_hid")))
				.sorted(Comparator.comparingInt(e -> -gi(e, "hid"))).limit(10).map(this::hd).collect(Collectors.toList());
	}

	JsonObject detail() {
		JsonObject e = event(i("hid"));
		if (e == null)
			return err(1001, "活动不存在");
		return ok("huodong", hd(e), "pic_list", e.get("pics"), "is_join", enrolled(e) != null ? 1 : 0);
	}

	JsonObject enrollApply() {
		JsonObject e = event(i("hid"));
		if (e == null)
			return err(1001, "活动不存在");
		if (enrolled(e) != null)
			return err(1001, "您已报名此活动");
		if (now() > gi(e, "time_enroll"))
			return err(1001, "活动报名已截止");
		if (gi(e, "is_exp") == 0 && gi(me.info, "member_status") != 1)
			return err(1005, "成为会员后才能报名此活动");
		int g = gi(me.info, "gender");
		if (enrolls.stream().filter(en -> gi(en, "hid") == gi(e, "hid") && gi(accs.get(gi(en, "uid")).info, "gender") == g).count()
				>= gi(e, g == 1 ? "enroll_boy_limit" : "enroll_girl_limit"))
			return err(1001, "报名名额已满");
		int price = price(e, me);
		if (gi(me.info, "money") < price)
			return err(1006, "余额不足，请先充值");
		charge(me, -price, 0, "活动报名：" + gs(e, "title"));
		enrolls.add(obj("uid", me.uid(), "hid", gi(e, "hid"), "paid", price));
		return ok("return_info", "报名成功", "money", gi(me.info, "money"), "time_enroll", gi(e, "time_enroll"));
	}

	JsonObject quit(boolean really) {
		JsonObject e = event(i("hid")), en = e == null ? null : enrolled(e);
		if (en == null)
			return err(1001, "您未报名此活动");
		if (now() >= gi(e, "time_start"))
			return err(1001, "活动已开始，不能退出");
		boolean early = now() <= gi(e, "time_enroll");
		int refund = early ? gi(en, "paid") : gi(en, "paid") / 2;
		if (!really)
			return ok("hd_time_enroll", gi(e, "time_enroll"), "reason", early ? "报名截止前退出，全额退款" : "报名截止后退出，退还一半报名费",
					"money", refund);
		enrolls.remove(en);
		if (refund > 0)
			charge(me, refund, 1, "退出活动退款：" + gs(e, "title"));
		return ok("return_info", "已退出活动", "money", gi(me.info, "money"));
	}

	JsonObject inviteCreate() {
		JsonObject e = event(i("hid"));
		Acc a = accs.get(i("f_uid"));
		if (e == null || a == null || a == me)
			return err(1001, "活动或用户不存在");
		if (now() > gi(e, "time_enroll"))
			return err(1001, "活动报名已截止");
		if (a.blacks.stream().anyMatch(b -> gi(b, "f_uid") == me.uid()))
			return err(1007, "对方已将您加入黑名单");
		if (a.notes.getOrDefault("hdRec", List.of()).stream().anyMatch(n -> gi(n, "f_uid") == me.uid() && gi(n, "hid") == gi(e, "hid")))
			return err(1001, "您已邀请过TA");
		notify(a, "hdRec", obj("nid", nextId++, "uid", a.uid(), "f_uid", me.uid(), "f_nickname", gs(me.info, "nickname"), "hid",
				gi(e, "hid"), "hd_title", gs(e, "title"), "created_time", now(), "noti_des", "邀请您一起参加活动"));
		return ok("return_info", "邀请已发送");
	}

	// ---- state helpers ----

	Acc byTel(String tel) {
		return accs.values().stream().filter(a -> tel.equals(a.tel)).findFirst().orElse(null);
	}

	JsonObject event(int hid) {
		return events.stream().filter(e -> gi(e, "hid") == hid).findFirst().orElse(null);
	}

	JsonObject enrolled(JsonObject e) {
		return enrolls.stream().filter(en -> gi(en, "hid") == gi(e, "hid") && gi(en, "uid") == me.uid()).findFirst().orElse(null);
	}

	// an unused, unexpired invite code
	JsonObject code(String code) {
		return codes.stream().filter(c -> gs(c, "code").equals(code) && gi(c, "used_uid") == 0 && gi(c, "expired_time") > now())
				.findFirst().orElse(null);
	}

	List<JsonObject> myCodes() {
		return codes.stream().filter(c -> gi(c, "uid") == me.uid() && code(gs(c, "code")) != null).map(c -> {
			JsonObject o = c.deepCopy();
			o.remove("used_uid");
			return o;
		}).collect(Collectors.toList());
	}

	static int price(JsonObject e, Acc a) {
		return gi(e, gi(a.info, "gender") == 1 ? "price_boy" : "price_girl");
	}

	void charge(Acc a, int amount, int ischarge, String description) {
		a.info.addProperty("money", gi(a.info, "money") + amount);
		if (amount != 0)
			a.trades.add(0, obj("tid", nextId++, "trade_time", now(), "ischarge", ischarge, "money", Math.abs(amount), "description",
					description));
	}

	void notify(Acc to, String kind, JsonObject n) {
		to.notes.computeIfAbsent(kind, k -> new ArrayList<>()).add(0, n);
		to.info.addProperty(COUNTERS.get(kind), gi(to.info, COUNTERS.get(kind)) + 1);
	}

	int relation(Acc from, Acc to) {
		return (from.follows.contains(to.uid()) ? 1 : 0) | (to.follows.contains(from.uid()) ? 2 : 0)
				| (from.blacks.stream().anyMatch(b -> gi(b, "f_uid") == to.uid()) ? 4 : 0);
	}

	// UserInfo with its derived fields
	JsonObject info(Acc a) {
		a.info.addProperty("follow_num", a.follows.size());
		a.info.addProperty("fan_num", accs.values().stream().filter(o -> o.follows.contains(a.uid())).count());
		if (gi(a.info, "birth_year") > 0)
			a.info.addProperty("age", LocalDate.now().getYear() - gi(a.info, "birth_year"));
		return a.info;
	}

	// UserInfo as another user sees it
	JsonObject shown(Acc a) {
		JsonObject o = info(a).deepCopy();
		if (gi(o, "privacy_school") == 1)
			o.addProperty("school_name", "");
		if (gi(o, "privacy_company") == 1)
			o.addProperty("company_name", "");
		return o;
	}

	JsonObject verify(Acc a) {
		a.verify.addProperty("photo_num", a.photos.size());
		return a.verify;
	}

	JsonObject contact(Acc a) {
		return obj("f_uid", a.uid(), "f_nickname", gs(a.info, "nickname"));
	}

	// Huodong as listed: join counts, day, distance and state worked out now
	JsonObject hd(JsonObject e) {
		JsonObject h = e.deepCopy();
		h.remove("pics");
		h.remove("is_exp");
		for (int g = 1; g <= 2; g++) {
			int gender = g;
			h.addProperty(g == 1 ? "join_boy_num" : "join_girl_num", enrolls.stream().filter(en -> gi(en, "hid") == gi(e, "hid")
					&& gi(accs.get(gi(en, "uid")).info, "gender") == gender).count());
		}
		long days = ChronoUnit.DAYS.between(LocalDate.now(), Instant.ofEpochSecond(gi(e, "time_start")).atZone(ZoneId.systemDefault()).toLocalDate());
		h.addProperty("time_abbr", days == 0 ? "今天" : days == 1 ? "明天" : date("M月d日", gi(e, "time_start")));
		int m = distance(e);
		h.addProperty("distance_meter", Math.max(m, 0));
		h.addProperty("distance", m < 0 ? "" : m < 1000 ? m + "m" : String.format("%.1fkm", m / 1000.0));
		h.addProperty("is_on", gi(e, "time_end") > now() ? 1 : 0);
		h.addProperty("status", now() <= gi(e, "time_enroll") ? 0 : gi(e, "time_end") > now() ? 1 : 2);
		return h;
	}

	// metres from the request's loc_latitude/loc_longitude, -1 without them
	int distance(JsonObject e) {
		if (s("loc_latitude").isEmpty() || s("loc_longitude").isEmpty())
			return -1;
		double la1 = Math.toRadians(Double.parseDouble(s("loc_latitude"))), la2 = Math.toRadians(Double.parseDouble(gs(e, "loc_latitude")));
		double dl = Math.toRadians(Double.parseDouble(gs(e, "loc_longitude")) - Double.parseDouble(s("loc_longitude")));
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return (int) (2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	// HdEnroll row: an event, with the enrolled user when there is one
	JsonObject enrollRow(JsonObject e, Acc a) {
		return obj("uid", a == null ? 0 : a.uid(), "nickname", a == null ? "" : gs(a.info, "nickname"), "gender",
				a == null ? 0 : gi(a.info, "gender"), "hid", gi(e, "hid"), "title", gs(e, "title"), "is_on", gi(e, "time_end") > now() ? 1 : 0,
				"time_enroll", gi(e, "time_enroll"));
	}

	static String key(String folder, int uid, String name) {
		return "/" + folder + "/" + uid / 100000 + "/" + uid / 1000 + "/" + name;
	}

	// ---- small helpers ----

	// copy the listed request params into o, as numbers where o holds a number
	void put(JsonObject o, String keys) {
		for (String k : keys.split(","))
			if (p.containsKey(k)) {
				if (o.get(k).getAsJsonPrimitive().isNumber())
					o.addProperty(k, Integer.parseInt(p.get(k).trim()));
				else
					o.addProperty(k, p.get(k));
			}
	}

	String s(String k) {
		return p.getOrDefault(k, "");
	}

	int i(String k) {
		return s(k).isEmpty() ? 0 : Integer.parseInt(s(k).trim());
	}

	static int gi(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsInt() : 0;
	}

	static JsonArray arr(JsonObject o, String k) {
		return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
	}

	static String gs(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], G.toJsonTree(kv[i + 1]));
		return o;
	}

	static JsonObject ok(Object... kv) {
		JsonObject o = obj(kv);
		o.addProperty("return_code", 1000);
		return o;
	}

	static JsonObject err(int code, String info) {
		return obj("return_code", code, "return_info", info);
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	static String date(String pattern, int time) {
		return new SimpleDateFormat(pattern).format(new Date(time * 1000L));
	}
}
