/*
 * Holds gateway settings as mutable static fields and fills most of them once, when the class is
 * first initialised, from the first classpath resource named conf/jst-1951930001-prod.properties.
 * Any failure in that block is rethrown as a RuntimeException, so the class fails to initialise
 * and every later use of it errors. MCH_ID, USER_ID and SYB_CERT_KEY keep their declared values
 * because the loader never reads them.
 */
package com.lorlatec.contants;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

/**
 * @Description 基础变量
 */
public class BaseConstant {



	public static String MCH_ID = "";

	public static String APPID = "YOUR_APP_ID";

	public static String USER_ID	=	"";

	public static String GATEWAY_URL = "";

	public static String DEFAULT_VERSION = "11";

	public static String DEFAULT_CHARSET = StandardCharsets.UTF_8.name();

	public static String VERIFY_CERT_ID = "allinpay";

	public static String DEFAULT_FORMAT = "json";

	public static String TL_RSA_PUB_KEY = "";

	public static String SYB_CERT_KEY = "Allinpay";

	public static String SM2_PRI_KEY = "";

	public static String TL_SM2_PUB_KEY = "";

	public static Properties props = new Properties();
	static {
		try {

			Enumeration<URL> resources = Thread.currentThread().getContextClassLoader().getResources(
					"conf/jst-1951930001-prod.properties");
			// getResources returns an empty enumeration, not null, when nothing matches, so the
			// hasMoreElements test is what stops loading when no file is found.
			if (resources == null || !resources.hasMoreElements()) {
				throw new RuntimeException("server.properties not found");
			}
			// 只加载找到的第一个配置文件
			if (resources.hasMoreElements()) {
				URL url = resources.nextElement();
				// Reads the URL as a file, so this works only when the resource sits on the file
				// system, not inside a jar.
				FileInputStream in = new FileInputStream(new File(url.toURI()));
				props.load(in);
				in.close();
			}

			// A key missing from the file makes getProperty return null, which replaces the
			// field's declared default; for example, without jst.default_version, DEFAULT_VERSION
			// becomes null rather than "11".
			APPID = props.getProperty("jst.appid");
			GATEWAY_URL = props.getProperty("jst.gateway_url");
			DEFAULT_VERSION = props.getProperty("jst.default_version");
			VERIFY_CERT_ID = props.getProperty("jst.verify_cert_id");
			DEFAULT_CHARSET = props.getProperty("jst.default_charset");
			DEFAULT_FORMAT = props.getProperty("jst.default_format");
			TL_RSA_PUB_KEY = props.getProperty("jst.jst_rsa_pub_key");
			SM2_PRI_KEY = props.getProperty("jst.sm2_pri_key");
			TL_SM2_PUB_KEY = props.getProperty("jst.jst_sm2_pub_key");
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
