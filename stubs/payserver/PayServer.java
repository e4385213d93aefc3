/*
 * 支付网关的替身(stand-in)，不是真实的支付服务器。真实网关(计费服务)在这里拿不到，
 * 这个小程序只监听本机回环地址，供开发和测试使用：下单(orderAction.pay)按请求算出订单并签名，
 * 支付(payAction.pay)解密并检查订单和签名，但不扣款，一律回答未支付；
 * 只有测试自己调用 setPaid 才把订单设为已支付。
 * 启动: java stubs/payserver/PayServer.java [端口，默认8086]
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PayServer {

	/** 与SDK测试地址 http://127.0.0.1:8086/mpay/ 一致 **/
	public static final int PORT = 8086;
	private static final String PATH = "/mpay/";

	/** 与SDK中EncryptUtils的公钥成对 **/
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAJSHx8trhFrTPqtSMc35RA55ZNHS3XY0q5DoJWXIJPbEieXIgVqbAliWYRs5izGSYoT9CMFU+uB/tYe1Up4Q1hDZCA/GETY2uCjT+ENr9cl6jSS+9Kcmd2fxvpkT3Jbxv3BW55gbqqcONiZ9QzlmBVPbdIvnP0OWvw4Dug8tpFIRAgMBAAECgYABGYlF7Q+fkYlZAOSMAyC5H7Z6pD5OCgFMMx/Vw1fcuONRf3zPtC6eA80Hw9MPRKd0lyAJuGycHW31aYcJUxQWrGR5WPle9uNrReLL4ZV2QMjhwB5d4bPi3JyXt/RY8TqFFnEi5M6egaBVueWql/edAgGDNPkwF5rg/+VBpLIygQJBAPGKwLtqrj/F/yU4xeNzxbqzwX/WcNiWE48i5PfjAV5yQu+DSbYlCWvZJ1CBunLz4w8jOyfkQcKBRk2U/MGkBGECQQCda8XFSuZC+f275oVgwnagyJ53HBoLAI3CQMnYrQKb5PLdUN+Bm5uog5YzAuspTEbtBAwKMW1MJTF5mpDuISuxAkEAiJdjmFiiw1OvjpgFaDO/HG6svSNCW2i7FNWxz/CihItvCM0gsQ1Ov5tknSVPj9QVkijlOhDdkyXR4Oug58xd4QJBAJJyOEIaM6wLNOkgwuQJBKL+/6x/EBs8IKSd8SkJimvMycLqAYNpZ52VDJ3YET0SIMlOAoVZBfzYfPZLvJhLc4ECQH5lGX0Ee2JZrmwgac/vPRHAyBNr4xktfBHZWMczctfQYycq6HIIPJ1SC0GgleYkZWqZH3kGmbEQcO9hdi18b1k=";

	private static final String[] ORDER_FIELDS = { "VERSION", "TYPE", "MCHNTCD", "MCHNTORDERID", "USERID", "AMT", "BANKCARD" };

	/** 卡BIN: 卡类型CTP(01借记卡 02信用卡)、银行名CNM、机构号INSCD **/
	private static final String[][] BINS = {
			{ "622848", "01", "中国农业银行", "01030000" },
			{ "622202", "01", "中国工商银行", "01020000" },
			{ "621700", "01", "中国建设银行", "01050000" },
			{ "625965", "02", "招商银行信用卡", "03080000" } };

	/** 已下的订单: 订单号 -> {商户号, 金额} **/
	private static final Map<String, String[]> ORDERS = new ConcurrentHashMap<String, String[]>();
	private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
	private static final AtomicLong SEQ = new AtomicLong();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("PayServer stand-in on http://127.0.0.1:" + port + PATH);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, PayServer::handle);
		server.start();
		return server;
	}

	/** 只给测试用：把订单设为已支付 **/
	public static void setPaid(String orderId) {
		PAID.add(orderId);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = ex.getRequestURI().getPath();
		String reply;
		if (path.endsWith("/orderAction.pay")) {
			reply = order(body);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		} else if (path.endsWith("/payAction.pay")) {
			reply = pay(body);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			// 页面是file://页面
			ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** 下单：检查请求，发订单号，按SDK验签的方式签名 **/
	public static String order(String body) {
		Map<String, String> req = new HashMap<String, String>();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
					.getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				req.put(e.getTagName(), e.getTextContent().trim());
			}
		} catch (Exception e) {
			return xml(refusal("5000", "请求不是XML"));
		}
		for (String name : ORDER_FIELDS) {
			if (req.getOrDefault(name, "").isEmpty()) {
				return xml(refusal("5001", "缺少" + name));
			}
		}
		if (!req.get("AMT").matches("[1-9]\\d*")) {
			return xml(refusal("5002", "金额错误"));
		}
		String[] bin = Arrays.stream(BINS).filter(b -> req.get("BANKCARD").startsWith(b[0])).findFirst().orElse(null);
		if (bin == null) {
			return xml(refusal("5003", "不支持该银行卡"));
		}
		String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + SEQ.incrementAndGet();
		ORDERS.put(orderId, new String[] { req.get("MCHNTCD"), req.get("AMT") });
		Map<String, String> rsp = new LinkedHashMap<String, String>();
		rsp.put("RESPONSECODE", "0000");
		rsp.put("RESPONSEMSG", "成功");
		for (String name : ORDER_FIELDS) {
			rsp.put(name, req.get(name));
		}
		rsp.put("ORDERID", orderId);
		rsp.put("CTP", bin[1]);
		rsp.put("CNM", bin[2]);
		rsp.put("INSCD", bin[3]);
		rsp.put("SIGN", md5(String.join("|", rsp.get("TYPE"), rsp.get("VERSION"), "0000", rsp.get("MCHNTCD"),
				rsp.get("MCHNTORDERID"), rsp.get("USERID"), orderId, bin[1], bin[2], bin[3], md5(md5("02")))));
		return xml(rsp);
	}

	/** 支付：DES密文 + 最后一块RSA加密的DES密钥，检查订单、签名和密码 **/
	static String pay(String body) {
		Map<String, String> form = new HashMap<String, String>();
		try {
			byte[] all = Base64.getDecoder().decode(body.trim());
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
			byte[] desKey = rsa.doFinal(all, all.length - 128, 128);
			Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
			des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey)));
			String data = new String(des.doFinal(all, 0, all.length - 128), StandardCharsets.UTF_8);
			for (String pair : data.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
			}
			String pwd = new String(rsa.doFinal(Base64.getDecoder().decode(form.get("pwd"))), StandardCharsets.UTF_8);
			if (!pwd.matches("\\d{6}")) {
				return json("1004", "密码格式错误");
			}
		} catch (Exception e) {
			return json("1000", "数据解密失败");
		}
		String orderNo = form.get("orderNo");
		String[] order = orderNo == null ? null : ORDERS.get(orderNo);
		if (order == null) {
			return json("1001", "订单不存在");
		}
		if (!md5(order[0] + "|" + orderNo + "|" + order[1] + "|" + md5(md5("02"))).equals(form.get("sign"))) {
			return json("1002", "签名错误");
		}
		if (!PAID.contains(orderNo)) {
			return json("1003", "订单未支付（替身服务器不扣款）");
		}
		return json("0000", "支付成功");
	}

	private static Map<String, String> refusal(String code, String msg) {
		Map<String, String> rsp = new LinkedHashMap<String, String>();
		rsp.put("RESPONSECODE", code);
		rsp.put("RESPONSEMSG", msg);
		return rsp;
	}

	private static String xml(Map<String, String> rsp) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FY>");
		rsp.forEach((k, v) -> sb.append('<').append(k).append('>')
				.append(v.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(k).append('>'));
		return sb.append("</FY>").toString();
	}

	private static String json(String code, String msg) {
		return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
