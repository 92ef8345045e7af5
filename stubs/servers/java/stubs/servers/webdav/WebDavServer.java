// Replacement for the WebDAV and ownCloud servers that the Documents section's WebDAV and ownCloud sources reach,
// used by the tests and the README's start command (AppDriver): Tomcat's WebDAV servlet does the work.
package stubs.servers.webdav;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.ValveBase;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

/**
 * An embedded Tomcat on the loopback address with two WebDAV roots, each a folder of its own in a new temporary
 * folder: http://localhost:PORT/dav (a plain WebDAV server) and http://localhost:PORT/remote.php/webdav (where an
 * ownCloud server at http://localhost:PORT has its files). Both ask for Basic authentication of a known user
 * (anna, password secret) and answer 401 otherwise.
 *
 * Seeded with a few text files and folders in each root (README, "Stand-ins and replacements").
 */
public class WebDavServer {
    public static final String USER = "anna";
    public static final String PASSWORD = "secret";
    public static final String DAV = "dav";
    public static final String OWNCLOUD = "owncloud";
    private static final String ROLE = "files";
    /** Tomcat's own log: only its errors (kept here, as java.util.logging holds loggers weakly). */
    private static final Logger TOMCAT_LOG = Logger.getLogger("org.apache");

    private final int requestedPort;
    private final File base;
    private Tomcat tomcat;
    private volatile PrintStream log;

    /** A server on the loopback port (0 = any free port) with the seed files. */
    public WebDavServer(int port) throws IOException {
        requestedPort = port;
        base = Files.createTempDirectory("webdav-replacement").toFile();
        put(DAV, "notes.txt", "Notes of the team meeting.");
        put(DAV, "plan.txt", "Plan for the next quarter.");
        put(DAV, "reports/q1.txt", "Quarterly report: sales went up by 4 percent.");
        put(DAV, "reports/q2.txt", "Quarterly report: sales went up by 6 percent.");
        folder(DAV + "/archive").mkdirs();
        put(OWNCLOUD, "readme.txt", "Welcome to the team cloud.");
        put(OWNCLOUD, "projects/budget.txt", "Budget 2025: 120000 EUR.");
        folder(OWNCLOUD + "/photos").mkdirs();
    }

    public synchronized WebDavServer start() throws LifecycleException {
        if (tomcat != null) {
            return this;
        }
        TOMCAT_LOG.setLevel(Level.SEVERE);
        tomcat = new Tomcat();
        tomcat.setBaseDir(new File(base, "tomcat").getAbsolutePath());
        tomcat.setHostname("localhost");
        tomcat.setPort(requestedPort);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        tomcat.addUser(USER, PASSWORD);
        tomcat.addRole(USER, ROLE);
        addRoot("/dav", "/*", folder(DAV));
        // Unlike an ownCloud server, which answers on more paths than its WebDAV folder, only the
        // two contexts added here exist, so any other path, the root that getOwnCloudUrl names
        // included, reaches no servlet and no files.
        addRoot("/remote.php", "/webdav/*", folder(OWNCLOUD));
        tomcat.getHost().getPipeline().addValve(new ValveBase() {
            @Override
            public void invoke(Request request, Response response) throws IOException, ServletException {
                getNext().invoke(request, response);
                PrintStream out = log;
                if (out != null) {
                    out.println("webdav: " + request.getMethod() + " " + request.getDecodedRequestURI()
                            + (request.getHeader("Destination") != null ? " -> " + request.getHeader("Destination") : "")
                            + " : " + response.getStatus());
                }
            }
        });
        tomcat.start();
        return this;
    }

    /** A context whose servlet mapping serves the folder through WebdavServlet, for users in ROLE only. */
    private void addRoot(String contextPath, String mapping, File folder) {
        Context context = tomcat.addContext(contextPath, folder.getAbsolutePath());
        // "/dav" itself is the root of the files, not a redirect to "/dav/".
        context.setMapperContextRootRedirectEnabled(false);
        // Tomcat's WebdavServlet keeps no ownCloud properties, so a PROPFIND that asks for oc:id
        // or oc:fileid, as WebdavUtils.getFilePropSet does, gets no value for them, while an
        // ownCloud server answers both.
        Wrapper servlet = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        servlet.addInitParameter("readonly", "false");
        // PROPFIND lists a folder only with listings on.
        servlet.addInitParameter("listings", "true");
        servlet.setLoadOnStartup(1);
        context.addServletMappingDecoded(mapping, "webdav");
        SecurityCollection everything = new SecurityCollection();
        everything.addPattern("/*");
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.addCollection(everything);
        constraint.addAuthRole(ROLE);
        context.addConstraint(constraint);
        context.addSecurityRole(ROLE);
        LoginConfig login = new LoginConfig();
        login.setAuthMethod("BASIC");
        login.setRealmName("Files");
        context.setLoginConfig(login);
        context.getPipeline().addValve(new BasicAuthenticator());
    }

    public synchronized void stop() {
        if (tomcat != null) {
            try {
                tomcat.stop();
                tomcat.destroy();
            } catch (LifecycleException e) {
                throw new IllegalStateException(e);
            }
            tomcat = null;
        }
    }

    public synchronized int getPort() {
        return tomcat != null ? tomcat.getConnector().getLocalPort() : requestedPort;
    }

    /** The address of the plain WebDAV root, e.g. http://localhost:9080/dav */
    public String getDavUrl() {
        return "http://localhost:" + getPort() + "/dav";
    }

    /** The address of the ownCloud server, e.g. http://localhost:9080 */
    public String getOwnCloudUrl() {
        return "http://localhost:" + getPort();
    }

    /** The folder on disk of a root (DAV or OWNCLOUD). */
    public File folder(String root) {
        return new File(base, root);
    }

    /** The file at the path below a root, e.g. file(DAV, "reports/q1.txt"). */
    public File file(String root, String path) {
        return new File(folder(root), path);
    }

    /** Puts a file with the text below a root, making its folders. */
    public File put(String root, String path, String text) throws IOException {
        File file = file(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Prints one line per request to the stream (null: quiet, the default). */
    public void setLog(PrintStream log) {
        this.log = log;
    }
}
