package com.alvavia.bsbuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * Embedded Jetty on src/main/webapp (context "/", random port) with JSP support, started once per JVM.
 * The web app sees the test classpath (parent loader first), so target/classes serve it and Jasper compiles against it.
 */
public class TestServer {
	private static String base;

	public static synchronized String start() throws Exception {
		if (base != null)
			return base;
		Server server = new Server(0);
		WebAppContext ctx = new WebAppContext();
		ctx.setContextPath("/");
		ctx.setResourceBase(new File("src/main/webapp").getAbsolutePath());
		ctx.setParentLoaderPriority(true);
		// scan every jar and class folder of the classpath for ServletContainerInitializers (JettyJasperInitializer)
		ctx.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*");
		ctx.setConfigurations(new Configuration[] { new AnnotationConfiguration(), new WebInfConfiguration(),
				new WebXmlConfiguration(), new MetaInfConfiguration(), new FragmentConfiguration(),
				new JettyWebXmlConfiguration() });
		server.setHandler(ctx);
		server.setStopAtShutdown(true);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		return base;
	}

	/** POSTs xmlBody (text/xml, utf-8) to base + pathAndQuery and returns the answer text. */
	public static String post(String pathAndQuery, String xmlBody) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(start() + pathAndQuery).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		OutputStream os = con.getOutputStream();
		os.write(xmlBody.getBytes("utf-8"));
		os.close();
		int code = con.getResponseCode();
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[8192];
		int n;
		while (in != null && (n = in.read(buff)) > 0)
			baos.write(buff, 0, n);
		String text = new String(baos.toByteArray(), "utf-8");
		if (code >= 400)
			throw new IOException("HTTP " + code + ": " + text);
		return text;
	}
}
