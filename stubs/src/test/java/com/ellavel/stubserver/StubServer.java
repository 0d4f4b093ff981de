// Stand-in for the unreachable backend servers: the news CMS API (api_v2.php under all its host
// names), the ad server (/adms/) and the share vendor server (weibo.vendor.example), plus the
// images, audio, video and newspaper zips their data names. It answers from
// stubserver/data.json and keeps what is posted in memory.
// The app names host names only; the JVM's http.proxyHost/http.proxyPort point them here, so each
// request arrives with its absolute URI and is answered by host, path and parameters.
package com.ellavel.stubserver;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
	private static final String[] ROW_KEYS = { "id", "title", "des", "quote", "keyword", "thumb",
			"adddate", "addtime", "timestamp" };
	private static ServerSocket server;
	private static JSONObject data;
	private static final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private static final List<Map<String, String>> stored = new ArrayList<Map<String, String>>();
	private static final Map<String, Map<String, String>> bound = new HashMap<String, Map<String, String>>();
	private static final Set<String> shared = new HashSet<String>();

	private StubServer() {
	}

	/**
	 * Starts the server once per JVM (daemon threads, ephemeral port) and points
	 * http.proxyHost/http.proxyPort at it on every call; returns the port.
	 */
	public static synchronized int start() {
		if (server == null) {
			reset();
			try {
				server = create(0, true);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		int port = server.getLocalPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** Runs the server in the foreground on the given port (0 or none: any free port). */
	public static void main(String[] args) throws Exception {
		reset();
		server = create(args.length > 0 ? Integer.parseInt(args[0]) : 0, false);
		System.out.println("stub server on 127.0.0.1:" + server.getLocalPort());
	}

	/** Reloads the data file and forgets everything posted since. */
	public static synchronized void reset() {
		try {
			data = new JSONObject(new String(readAll(StubServer.class.getResourceAsStream("/stubserver/data.json")),
					StandardCharsets.UTF_8));
			fillTimes(data);
			JSONArray cal = data.getJSONArray("calendar");
			for (int i = 0; i < cal.length(); i++)
				cal.getJSONObject(i).put("year", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
			comments.clear();
			JSONObject c = data.getJSONObject("comments");
			JSONArray ids = c.names();
			for (int i = 0; ids != null && i < ids.length(); i++)
				comments.put(ids.getString(i), list(c.getJSONArray(ids.getString(i))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		stored.clear();
		bound.clear();
		shared.clear();
	}

	/**
	 * Accepted submissions (their form fields) with this action: "suggest", "ask", "comment", "bind",
	 * "share" (a vendor share) or "recommend" (a vendor recommendation).
	 */
	public static synchronized List<Map<String, String>> stored(String action) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : stored)
			if (action.equals(p.get("action")))
				out.add(p);
		return out;
	}

	private static ServerSocket create(int port, final boolean daemon) throws IOException {
		final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		final ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(daemon);
			return t;
		});
		pool.execute(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					pool.execute(() -> serve(s));
				}
			} catch (IOException e) {
				// closed
			}
		});
		return ss;
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/**
	 * One request a connection. Proxy requests carry an absolute URI, and one for a bare host
	 * ("http://weibo.vendor.example") has an empty path, which stands for "/".
	 */
	private static void serve(Socket s) {
		Reply r;
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> head = new HashMap<String, String>();
			for (String h; (h = readLine(in)).length() > 0;)
				if (h.indexOf(':') > 0)
					head.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT), h.substring(h.indexOf(':') + 1).trim());
			byte[] body = new byte[n(head, "content-length", 0)];
			new DataInputStream(in).readFully(body);
			URI uri = new URI(line[1]);
			String host = uri.getHost() != null ? uri.getHost() : v(head, "host").replaceAll(":\\d+$", "");
			Map<String, String> p = new LinkedHashMap<String, String>();
			form(uri.getRawQuery(), p);
			form(new String(body, StandardCharsets.ISO_8859_1), p);
			String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
			synchronized (StubServer.class) {
				r = route(host.toLowerCase(Locale.ROOT), path, p);
			}
		} catch (Exception e) {
			r = new Reply(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try {
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type
					+ "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(r.body);
			out.flush();
			s.close();
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				b.append((char) c);
		return b.toString();
	}

	private static Reply route(String host, String path, Map<String, String> p) throws Exception {
		String lower = path.toLowerCase(Locale.ROOT);
		if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif"))
			return new Reply(200, "image/png", png(path.hashCode() & 0x7f7f7f | 0x404040, 32, 24));
		if (lower.endsWith(".mp3"))
			return new Reply(200, "audio/mpeg", media("ID3\u0003"));
		if (lower.endsWith(".mp4"))
			return new Reply(200, "video/mp4", media("\u0000\u0000\u0000\u0018ftypisom"));
		if (lower.endsWith(".zip"))
			return paperZip(path);
		if (host.endsWith("vendor.example"))
			return vendor(path, p);
		if (path.startsWith("/adms"))
			return ad(p);
		if (path.endsWith("share.php"))
			p.put("action", "article");
		return cms(p.get("action") == null ? "" : p.get("action"), p);
	}

	private static Reply cms(String action, Map<String, String> p) throws Exception {
		final String sa = v(p, "sa"), id = v(p, "id"), kw = v(p, "keyword");
		switch (action) {
		case "home":
			return ok(new JSONObject().put("catalist", data.getJSONArray("columns")).put("top",
					articles(a -> "1".equals(a.optString("top")) && a.has("sa"))));
		case "list": {
			List<JSONObject> rows = page(p, rows(a -> sa.length() > 0 && sa.equals(a.optString("sa")) && !"1".equals(a.optString("top"))));
			if (rows == null)
				return fail(p);
			JSONObject list = new JSONObject().put("list", new JSONArray(rows));
			if (n(p, "page", 1) == 1)
				list.put("top", articles(a -> sa.equals(a.optString("sa")) && "1".equals(a.optString("top"))));
			return ok(list);
		}
		case "speciallist":
			return paged(p, rows(field("sid", v(p, "sid"))));
		case "getspecial":
			return ok(data.getJSONArray("specials"));
		case "picture":
			return paged(p, list(data.getJSONArray("pictures")));
		case "getnewspaper": {
			JSONObject n = data.getJSONObject("newspaper");
			return ok(new JSONObject().put("id", n.get("id")).put("title", n.get("title")).put("zip", n.get("zip")));
		}
		case "newspaperlist": {
			if (!id.equals(data.getJSONObject("newspaper").getString("id")))
				return fail("该期报纸不存在");
			JSONArray rows = articles(field("paper", sa));
			return rows.length() == 0 ? fail("本版暂无文章") : ok(rows);
		}
		case "audiolist": {
			JSONObject audio = data.getJSONObject("audio");
			List<JSONObject> rows = page(p, list(audio.getJSONArray("list")));
			return rows == null ? fail(p)
					: ok(new JSONObject().put("headerpic", audio.get("headerpic")).put("audios", new JSONArray(rows)));
		}
		case "question":
			return paged(p, list(data.getJSONArray("questions")));
		case "questionsearch":
		case "searchlist": {
			if (kw.trim().length() == 0)
				return fail("请输入关键字");
			List<JSONObject> hits = action.equals("searchlist") ? rows(a -> a.optString("title").contains(kw.trim())) : new ArrayList<JSONObject>();
			if (action.equals("questionsearch"))
				for (JSONObject q : list(data.getJSONArray("questions")))
					if (q.optString("title").contains(kw.trim()) || q.optString("ask").contains(kw.trim()))
						hits.add(q);
			return paged(p, hits);
		}
		case "ask": {
			// The app encodes the question once more before sending the form.
			p.put("content", URLDecoder.decode(v(p, "content"), "UTF-8"));
			String[] need = { "name", "请填写名字", "sex", "请选择性别", "age", "请选择年龄", "type", "请选择问题类别",
					"content", "请填写问题", "contact", "请填写联系方式" };
			for (int i = 0; i < need.length; i += 2)
				if (v(p, need[i]).trim().length() == 0)
					return fail(need[i + 1]);
			if (!contactOk(v(p, "contact")))
				return fail("请填写正确的联系方式");
			if (v(p, "content").length() > 500)
				return fail("问题不能超过500字");
			stored.add(p);
			return ok("提交成功");
		}
		case "videolist":
			return paged(p, list(data.getJSONArray("videos")));
		case "calendar":
			return ok(data.getJSONArray("calendar"));
		case "getwechat":
			return paged(p, list(data.getJSONArray("wechat")));
		case "getweibo":
			return paged(p, list(data.getJSONArray("weibo")));
		case "commentcount":
			return ok(String.valueOf(comments(id).size()));
		case "comment": {
			if (find("articles", id) == null)
				return fail("文章不存在");
			if (v(p, "content").trim().length() == 0)
				return fail("请输入评论");
			List<JSONObject> list = comments(id);
			Date now = new Date();
			list.add(0, new JSONObject().put("id", id + "-" + (list.size() + 1)).put("name", v(p, "name"))
					.put("head", v(p, "head")).put("content", p.get("content"))
					.put("adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now))
					.put("addtime", String.valueOf(now.getTime() / 1000)));
			comments.put(id, list);
			stored.add(p);
			return ok("评论成功");
		}
		case "commentlist":
			return paged(p, comments(id));
		case "suggest":
			if (v(p, "suggest").trim().length() == 0)
				return fail("请输入意见");
			if (v(p, "contact").length() > 0 && !contactOk(v(p, "contact")))
				return fail("联系方式格式错误");
			stored.add(p);
			return ok("提交成功");
		case "article": {
			JSONObject a = find("articles", id);
			if (a == null)
				return html(404, "文章不存在", "<p>文章不存在</p>", p);
			String img = a.has("thumb") && !"1".equals(p.get("nopic")) ? "<img src=\"" + a.getString("thumb") + "\"/>" : "";
			return html(200, a.getString("title"), "<h2>" + esc(a.getString("title")) + "</h2><p class=\"info\">" + esc(a.optString("adddate")) + " "
					+ esc(a.optString("quote")) + "</p>" + img + "<div class=\"content\"><p>" + esc(a.optString("des"))
					+ "</p><p>" + esc(a.optString("body")) + "</p></div>", p);
		}
		case "questionview": {
			JSONObject q = find("questions", id);
			if (q == null)
				return html(404, "问题不存在", "<p>问题不存在</p>", p);
			return html(200, q.getString("title"), "<h2>" + esc(q.getString("title")) + "</h2><div class=\"content\"><p>问：" + esc(q.getString("ask"))
					+ "</p><p>答：" + esc(q.getString("answer")) + "</p></div>", p);
		}
		default:
			return new Reply(404, "text/plain", ("unknown action " + action).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Reply ad(Map<String, String> p) throws Exception {
		JSONObject ads = data.getJSONObject("ads");
		JSONArray list = ads.getJSONArray("list");
		if ("click".equals(p.get("c"))) {
			for (int i = 0; i < list.length(); i++)
				if (list.getJSONObject(i).getString("id").endsWith("id=" + v(p, "id")))
					return html(200, list.getJSONObject(i).getString("title"),
							"<p>" + esc(list.getJSONObject(i).getString("des")) + "</p>", p);
			return html(404, "广告不存在", "", p);
		}
		if (!"show".equals(p.get("c")))
			return new Reply(404, "text/plain", new byte[0]);
		if (!"5".equals(p.get("type")))
			return json(new JSONObject().put("code", "1").put("id", ads.get("id")).put("list", list));
		// Article pages show this in a WebView and read the JSON held in its title.
		if (list.length() == 0)
			return html(200, "{\"code\":\"0\"}", "", p);
		JSONObject a = list.getJSONObject(0);
		return html(200, "{\"code\":\"1\"}", "<a href=\"" + esc(a.getString("id")) + "\"><img src=\"http://ads.example/adms"
				+ a.getString("picname") + "\"/>" + esc(a.getString("title")) + "</a>", p);
	}

	private static Reply vendor(String path, Map<String, String> p) throws Exception {
		String sname = v(p, "sname");
		Map<String, String> user = bound.get(sname);
		boolean known = user != null && (!p.containsKey("token") || v(p, "token").equals(user.get("token")));
		JSONObject r = new JSONObject();
		switch (path) {
		case "/api/shorturl":
			if (find("articles", v(p, "aid")) == null)
				return json(r.put("code", "0").put("msg", "文章不存在"));
			return json(r.put("code", "1").put("shorturl", "http://api.example/share.php?id=" + v(p, "aid")));
		case "/api/bind":
			if (sname.length() == 0 || v(p, "token").length() == 0)
				return json(r.put("code", 0).put("msg", "绑定信息不全"));
			p.put("action", "bind");
			bound.put(sname, p);
			stored.add(p);
			return json(r.put("code", 1));
		case "/api/unbind":
			if (!known)
				return json(r.put("code", 2));
			bound.remove(sname);
			return json(r.put("code", 1));
		case "/api/getuserinfo":
			if (!known || !v(p, "wbid").equals(v(user, "wbid")))
				return json(r.put("code", 2));
			return json(r.put("code", 1).put("wbid", v(user, "wbid")).put("name", v(user, "name")).put("head",
					v(user, "head")));
		case "/api/share":
		case "/":
			if (!known)
				return json(r.put("code", 2));
			if (v(p, "comment").trim().length() == 0 && v(p, "picurl").length() == 0)
				return json(r.put("code", 0).put("msg", "分享内容为空"));
			if (!shared.add(sname + "\n" + v(p, "url") + "\n" + v(p, "comment")))
				return json(r.put("code", 3));
			p.put("action", "share");
			stored.add(p);
			return json(r.put("code", 1));
		case "/api/recommend":
			p.put("action", "recommend");
			stored.add(p);
			return json(r.put("code", 1));
		default:
			return new Reply(404, "text/plain", new byte[0]);
		}
	}

	private static Reply paperZip(String path) throws Exception {
		JSONObject n = data.getJSONObject("newspaper");
		if (!n.getString("zip").endsWith(path))
			return new Reply(404, "text/plain", new byte[0]);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bo);
		JSONArray pages = n.getJSONArray("pages");
		for (int i = 0; i < pages.length(); i++) {
			z.putNextEntry(new ZipEntry(String.format(Locale.ROOT, "%02d.png", i + 1)));
			z.write(png(Integer.parseInt(pages.getString(i), 16), 60, 80));
			z.closeEntry();
		}
		z.close();
		return new Reply(200, "application/zip", bo.toByteArray());
	}

	// ---- helpers ----

	private static Reply ok(Object list) throws JSONException {
		return json(new JSONObject().put("code", "1").put("list", list));
	}

	private static Reply fail(String msg) throws JSONException {
		return json(new JSONObject().put("code", "0").put("msg", msg));
	}

	/** The answer for an empty page: none at all on page 1, none left after it. */
	private static Reply fail(Map<String, String> p) throws JSONException {
		return fail(n(p, "page", 1) > 1 ? "暂无更多数据" : "暂无数据");
	}

	private static Reply paged(Map<String, String> p, List<JSONObject> all) throws JSONException {
		List<JSONObject> rows = page(p, all);
		return rows == null ? fail(p) : ok(new JSONArray(rows));
	}

	/** Rows of the page asked by page (from 1) and offset (rows a page, 20 if absent); null if none. */
	private static List<JSONObject> page(Map<String, String> p, List<JSONObject> all) {
		int size = Math.max(1, n(p, "offset", 20)), from = (Math.max(1, n(p, "page", 1)) - 1) * size;
		return from >= all.size() ? null : all.subList(from, Math.min(all.size(), from + size));
	}

	private static Reply json(JSONObject o) {
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(int status, String title, String body, Map<String, String> p) {
		String px = "b".equals(p.get("fontsize")) ? "24" : "m".equals(p.get("fontsize")) ? "18" : "16";
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title><style>body{font-size:"
				+ px + "px}.content{padding:15px;}</style></head><body>" + body + "</body></html>";
		return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** News rows as the lists send them: the article's own fields plus its live comment count. */
	private static List<JSONObject> rows(Predicate<JSONObject> which) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : list(data.getJSONArray("articles"))) {
			if (!which.test(a))
				continue;
			JSONObject row = new JSONObject();
			for (String k : ROW_KEYS)
				if (a.has(k))
					row.put(k, a.get(k));
			out.add(row.put("commentnum", String.valueOf(comments(a.getString("id")).size())));
		}
		return out;
	}

	private static JSONArray articles(Predicate<JSONObject> which) throws JSONException {
		return new JSONArray(rows(which));
	}

	private static Predicate<JSONObject> field(final String key, final String value) {
		return a -> value.length() > 0 && value.equals(a.optString(key));
	}

	private static JSONObject find(String listName, String id) throws JSONException {
		for (JSONObject o : list(data.getJSONArray(listName)))
			if (o.optString("id").equals(id))
				return o;
		return null;
	}

	private static List<JSONObject> comments(String id) {
		List<JSONObject> c = comments.get(id);
		return c == null ? new ArrayList<JSONObject>() : c;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	/** Gives every item with an adddate its unix-seconds "timestamp" and "addtime". */
	private static void fillTimes(Object o) throws Exception {
		if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++)
				fillTimes(((JSONArray) o).get(i));
		} else if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			JSONArray names = j.names();
			for (int i = 0; names != null && i < names.length(); i++)
				fillTimes(j.get(names.getString(i)));
			if (j.has("adddate") && !j.has("timestamp")) {
				String day = j.getString("adddate").replace('.', '-').substring(0, 10);
				String t = String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime() / 1000);
				j.put("timestamp", t).put("addtime", t);
			}
		}
	}

	private static boolean contactOk(String c) {
		return c.matches("1\\d{10}") || c.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s;
	}

	private static int n(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(v(p, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0)
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** Small stand-in media: the format's magic bytes, then silence. */
	private static byte[] media(String magic) {
		byte[] b = new byte[4096];
		byte[] m = magic.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(m, 0, b, 0, m.length);
		return b;
	}

	/** A w x h PNG of one colour. */
	private static byte[] png(int rgb, int w, int h) throws IOException {
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int o = y * (1 + w * 3) + 1 + x * 3;
				raw[o] = (byte) (rgb >> 16);
				raw[o + 1] = (byte) (rgb >> 8);
				raw[o + 2] = (byte) rgb;
			}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(idat);
		d.write(raw);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] b) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(b);
		out.write(ByteBuffer.allocate(4).putInt(b.length).array());
		out.write(t);
		out.write(b);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
