package com.lorlatec.stub;

import com.alibaba.fastjson2.JSONObject;
import com.lorlatec.contants.BaseConstant;
import com.lorlatec.utils.SHA256withRSAUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;

/**
 * Stand-in for two outside servers that can't be reached from here, listening on 127.0.0.1:
 * the payment gateway at the path of jst.gateway_url, and the QR-code pay endpoint at /qrcode/pay.
 * It checks the signatures it gets with the keys of StubKeys and answers from what it received.
 * Start it alone with main (port and path from jst.gateway_url), or in-process with start.
 */
public class PayGatewayStub {

    public static final String QRCODE_PATH = "/qrcode/pay";

    private static final byte[] CERT_ID = "1234567812345678".getBytes(StandardCharsets.UTF_8);

    public static void main(String[] args) throws Exception {
        URI gateway = URI.create(BaseConstant.GATEWAY_URL);
        start(gateway.getPort(), gateway.getPath());
        System.out.println("Stand-in gateway at " + gateway + ", QR-code pay at " + QRCODE_PATH);
    }

    public static HttpServer start(int port, String gatewayPath) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(gatewayPath, PayGatewayStub::gateway);
        server.createContext(QRCODE_PATH, PayGatewayStub::qrcodePay);
        server.start();
        return server;
    }

    /**
     * Takes the signed form, or the signed query of a GET; a good request, signed and from the
     * configured appid, gets code 10000 with its method and bizContent, a bad one code 40004. Every
     * answer is signed with the platform key.
     */
    private static void gateway(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        String data = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery() : read(exchange);
        for (String pair : String.valueOf(data).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String sign = form.remove("sign");
        JSONObject answer = new JSONObject();
        if (sm2Verify(join(form), sign) && BaseConstant.APPID.equals(form.get("appId"))) {
            answer.put("code", "10000");
            answer.put("msg", "success");
            answer.put("method", form.get("method"));
            answer.put("bizContent", form.get("bizContent"));
        } else {
            answer.put("code", "40004");
            answer.put("msg", "验签失败");
        }
        answer.put("sign", sm2Sign(join(answer)));
        reply(exchange, answer.toJSONString());
    }

    /**
     * Checks SignValue (SHA256withRSA, Base64) over the JSON body; code 0000 when it holds, else 9999.
     * The answer carries its own SignValue, made with the key whose public half httpUtil checks.
     */
    private static void qrcodePay(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        boolean signed;
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(StubKeys.MERCHANT_RSA_PUB_KEY))));
            rsa.update(body.getBytes(StandardCharsets.UTF_8));
            signed = rsa.verify(Base64.getDecoder().decode(exchange.getRequestHeaders().getFirst("SignValue")));
        } catch (Exception e) {
            signed = false;
        }
        JSONObject order = JSONObject.parseObject(body);
        JSONObject answer = new JSONObject();
        answer.put("code", signed ? "0000" : "9999");
        answer.put("msg", signed ? "success" : "sign error");
        answer.put("outTransId", order.get("outTransId"));
        answer.put("tradeAmount", order.get("tradeAmount"));
        String json = answer.toJSONString();
        try {
            exchange.getResponseHeaders().set("SignValue", Base64.getEncoder().encodeToString(
                    SHA256withRSAUtils.sign(json, SHA256withRSAUtils.myRSAPrivateKey)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(exchange, json);
    }

    /** Sorted non-empty entries joined as key=value with &. */
    private static String join(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<>(map).entrySet()) {
            if (entry.getValue() != null && !"".equals(entry.getValue())) {
                sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }

    private static boolean sm2Verify(String data, String sign) {
        try {
            return signer(false, PublicKeyFactory.createKey(Base64.getDecoder().decode(StubKeys.MERCHANT_SM2_PUB_KEY)), data)
                    .verifySignature(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static String sm2Sign(String data) throws IOException {
        try {
            return Base64.getEncoder().encodeToString(signer(true,
                    PrivateKeyFactory.createKey(Base64.getDecoder().decode(StubKeys.PLATFORM_SM2_PRI_KEY)), data).generateSignature());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** An SM3withSM2 signer with the cert id as user id, fed with the data. */
    private static SM2Signer signer(boolean forSigning, CipherParameters key, String data) {
        SM2Signer signer = new SM2Signer();
        signer.init(forSigning, new ParametersWithID(key, CERT_ID));
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        signer.update(bytes, 0, bytes.length);
        return signer;
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
