/*
 * Starts one embedded Jetty server for the class on a copy of the webapp folder. It drives the
 * Importer, Navigator, Exporter and Recorder servlets over HTTP and checks the HTML that comes
 * back and the files written under savzs. Each test that imports uses its own database name. The
 * helper imports asserts success and that the base file exists. The helper view selects a base and
 * posts a View request for Person with Age and City.
 */
package Sav.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import Sav.Server.Outfit.HPage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of the four servlets, run in an embedded Jetty on a copy of src/main/webapp. */
public class ServerTest {
	/**
	 * As a ClassRule the folder exists before start runs and is deleted after the class, so copied
	 * files and written bases last only for this run.
	 */
	@ClassRule
	public static TemporaryFolder tmp=new TemporaryFolder();
	static Server server;
	static Path root;
	static String url;
	/**
	 * JUnit builds one instance per test, so each test gets its own cookie jar and its own server
	 * session. login and expired replace the client to start without cookies.
	 */
	HttpClient http=HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@BeforeClass
	public static void start() throws Exception {
		root=tmp.getRoot().toPath();
		Path from=Path.of("src/main/webapp");
		for (Path p : (Iterable<Path>)Files.walk(from)::iterator) {
			// Leaving out .ass files means a base exists only if a test's import wrote it, which
			// is what imports checks.
			if (!Files.isDirectory(p) && !p.toString().endsWith(".ass")) {//no bases of a run
				Path t=root.resolve(from.relativize(p).toString());
				Files.createDirectories(t.getParent());
				Files.copy(p,t);
			}
		}
		// Port 0 lets the system choose a free port; the real one is read from the first connector
		// after start.
		server=new Server(new InetSocketAddress("localhost",0));
		WebAppContext wac=new WebAppContext(root.toString(),"/");
		// Classes are looked up on the test's class path before the webapp's own.
		wac.setParentLoaderPriority(true);
		server.setHandler(wac);
		server.start();
		url="http://localhost:"+((ServerConnector)server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Only the body is returned and the status is not checked, so assertions look at page text.
	 */
	String get(String path) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(url+path)).build(),
			HttpResponse.BodyHandlers.ofString()).body();
	}

	/**
	 * form is name/value pairs in order, and names may repeat; ("a","1","b","x y") sends
	 * a=1&b=x+y.
	 */
	String post(String path,String... form) throws Exception {
		StringBuilder sb=new StringBuilder();
		for (int i=0;i<form.length;i+=2)
			sb.append(i==0 ? "" : "&").append(URLEncoder.encode(form[i],StandardCharsets.UTF_8))
				.append('=').append(URLEncoder.encode(form[i+1],StandardCharsets.UTF_8));
		return http.send(HttpRequest.newBuilder(URI.create(url+path))
			.header("Content-Type","application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(sb.toString())).build(),
			HttpResponse.BodyHandlers.ofString()).body();
	}

	void imports(String db,String f) throws Exception {
		String page=get("/Importer?db="+db+"&f="+f);
		assertTrue(page,page.contains("Execution successful!"));
		// The base is written as savzs/<db>.ass under the webapp root, for example savzs/imp.ass.
		assertTrue(Files.exists(root.resolve("savzs/"+db+".ass")));
	}

	String view(String db) throws Exception {
		// The GET selects the base for this client's session, and the POST that follows relies on
		// that session.
		assertTrue(get("/Navigator?db="+db).contains("<FRAMESET"));
		return post("/Navigator","$Source","Values","$Submit","View","$Content","Person",
			"$Attribute","Age","$Attribute","City");
	}

	@Test
	public void importer() throws Exception {
		imports("imp","tab/Common");
	}

	@Test
	public void navigator() throws Exception {
		// A missing base still gets the frameset; the Navigation frame then reports that its
		// contents do not exist.
		assertTrue(get("/Navigator?db=nosuch").contains("<FRAMESET"));
		assertTrue(get("/Navigator?s=Navigation").contains("Contents of the nosuch.ass is not."));
		imports("nav","tab/Common");
		assertTrue(get("/Navigator?db=nav").contains("NAME='Contents' SRC='/Navigator"));
		assertTrue(get("/Navigator?s=Navigation").contains("?s=Contents&c=Person' TARGET='Attributes'>Person</A>"));
		assertTrue(get("/Navigator?s=Contents&c=Person").contains("<OPTION>City</OPTION>"));
		String values=post("/Navigator","$Source","Attributes","$Submit","Values","$Content","Person",
			"$Attribute0","Person","$Attribute","Age");
		assertTrue(values,values.contains("<OPTION>Bob</OPTION>") && values.contains("<OPTION>30</OPTION>"));
		String view=view("nav");
		assertTrue(view,view.contains("Bob") && view.contains("30") && view.contains("London"));
		assertTrue(post("/Navigator","$Source","Values","$Submit","Help").contains("<TITLE>View</TITLE>"));
		// A class name carrying extra statement text is not run; the page reports it as an error
		// parameter.
		assertTrue(get("/Navigator?s=Contents&c="+URLEncoder.encode("Person():)); $po((Person",StandardCharsets.UTF_8))
			.contains("Error parameters: Person():)); $po((Person"));
		// A value carrying statement text is likewise refused, and no City:London shows up.
		view=post("/Navigator","$Source","Values","$Submit","View","$Content","Person","Age","30); $po(City:");
		assertTrue(view,view.contains("Error parameters") && !view.contains("City:London"));
		// A fresh client with no cookie manager sends only raw cookies and no session cookie, yet
		// the base is still found from the db cookie even though it is not the first cookie.
		HttpRequest expired=HttpRequest.newBuilder(URI.create(url+"/Navigator?s=Navigation"))
			.header("Cookie","other=x; db=nav").build();//the session has expired, the db cookie is not the first
		assertTrue(HttpClient.newHttpClient().send(expired,HttpResponse.BodyHandlers.ofString()).body()
			.contains("?s=Contents&c=Person'"));
	}

	@Test
	public void viewEscapesLinks() throws Exception {
		// Builds a base directly through a Session on the savzs folder, with a $HRef holding
		// quotes, a space and angle brackets.
		Sav.Z.Session ss=new Sav.Z.Session(root.resolve("savzs").toString());
		ss.z("$base links ~; Site:Home($HRef:\"a b><i>x\");");
		ss.close();
		assertTrue(get("/Navigator?db=links").contains("<FRAMESET"));
		String view=post("/Navigator","$Source","Values","$Submit","View","$Content","Site");
		// In the link target, quotes and angle brackets come out as numeric entities.
		assertTrue(view,view.contains("<A HREF='&#034;a b&#062;&#060;i&#062;x&#034;' TARGET='_blank'> Home</A>"));
		imports("link","tab/Common");
		post("/Recorder","$DataBase","link","$Content","Person","Person","Eve","Home","\"http://x/'y\"");
		view=post("/Navigator","$Source","Values","$Submit","View","$Content","Person","Person","Eve","$Attribute","Home");
		// The apostrophe becomes &#039;, so it cannot end the single-quoted HREF.
		assertTrue(view,view.contains("<A HREF='http://x/&#039;y' TARGET='_blank'>"));
		StringWriter sw=new StringWriter();
		new HPage(new PrintWriter(sw)).writeLink("Home","/Navigator?db=a&s=b");
		// writeLink writes & in the URL as &#038;.
		assertTrue(sw.toString(),sw.toString().startsWith("<A HREF='/Navigator?db=a&#038;s=b'> Home</A>"));
		// fromHTML decodes numeric entities such as &#62; and leaves unknown or empty named
		// entities as they are.
		assertEquals("a&nosuch;b&;c>",HPage.fromHTML("a&nosuch;b&;c&#62;"));
	}

	@Test
	public void exporter() throws Exception {
		imports("exp","tab/Common");
		assertTrue(get("/Exporter?db=exp&f=tab/Out").contains("Execution successful!"));
		// The export must hold the same Person lines as the imported table, with order and blank
		// lines ignored.
		List<String> in=Files.readAllLines(root.resolve("savzs/tab/Common/Person.tab"));
		List<String> out=Files.readAllLines(root.resolve("savzs/tab/Out/Person.tab"));
		in.sort(null);
		out.removeIf(String::isEmpty);
		out.sort(null);
		assertEquals(in,out);
	}

	@Test
	public void recorder() throws Exception {
		imports("rec","tab/Common");
		String page=post("/Recorder","$DataBase","rec","$Content","Person","Person","Carl","Age","40","City","Rome");
		assertTrue(page,page.contains("Execution successful!"));
		String view=view("rec");
		assertTrue(view,view.contains("Carl") && view.contains("40") && view.contains("Rome"));
		// An Age carrying > and ; plus a second Person row is refused, echoed escaped, and no
		// Mallory is recorded.
		page=post("/Recorder","$DataBase","rec","$Content","Person","Person","Zed","Age","1>; Person:Mallory; <");
		assertTrue(page,page.contains("Error parameters: 1&#062;; Person:Mallory; &#060;"));
		assertTrue(!view("rec").contains("Mallory"));
	}

	@Test
	public void login() throws Exception {
		imports("secure","tab/Users");
		String page=get("/Navigator?db=secure");
		// The empty user first gets the form with Unknown user, then Wrong password, then
		// acceptance.
		assertTrue(page,page.contains("NAME='$Source' VALUE='Login'") && page.contains("Unknown user"));
		page=post("/Navigator","$Source","Login","$User","bob","$Password","wrong");
		assertTrue(page,page.contains("Wrong password"));
		assertTrue(post("/Navigator","$Source","Login","$User","bob","$Password","secret").contains("Login accepted"));
		// After acceptance the same session reaches the frameset without logging in again.
		assertTrue(get("/Navigator").contains("<FRAMESET"));
		// The logged-in user is refused the import service on this base.
		assertTrue(get("/Importer?db=secure").contains("Service is not permitted"));
		// A new cookie jar starts a new session, so Exporter asks for login. The posted login then
		// runs the export that was first requested.
		http=HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		assertTrue(get("/Exporter?db=secure&f=tab/Secure").contains("Unknown user"));
		page=post("/Exporter","$Source","Login","$User","bob","$Password","secret");
		assertTrue(page,page.contains("Execution successful!"));
	}

	@Test
	public void expired() throws Exception {
		// Without cookies there is no session, so a login post answers that the session has
		// expired.
		http=HttpClient.newHttpClient();
		assertTrue(post("/Navigator","$Source","Login").contains("Failure: Session is expired."));
	}
}
