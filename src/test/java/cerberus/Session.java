package cerberus;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

import standin.CerberusService;
import standin.Host;

/**
 * A run as a server owner makes it, for each test: the Cerberus service stand-in on 127.0.0.1, the stand-in host
 * in a folder of its own, lines typed at it, and its console, log file and config.yml read back.
 */
public class Session extends TemporaryFolder{
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private HttpServer service;
	private int port = 0;
	public Host host;

	protected void before() throws Throwable{
		super.before();
		System.setOut(new PrintStream(this.console, true, "UTF-8"));
		startService();
	}

	protected void after(){
		stopService();
		System.setOut(this.stdout);
		super.after();
	}

	/**
	 * Starts the service stand-in, on the port of the last one if there was one: it knows nothing then.
	 */
	public void startService() throws IOException{
		this.service = CerberusService.start(this.port);
		// Port 0 the first time lets the system pick one; it is kept so that a restart reuses it.
		this.port = this.service.getAddress().getPort();
		// These properties say where the service is; ModerationTest reads cerberus.port back.
		System.setProperty("cerberus.host", "127.0.0.1");
		System.setProperty("cerberus.port", "" + this.port);
	}

	public void stopService(){
		this.service.stop(0);
	}

	/**
	 * Starts the host with these options, and returns what its console showed.
	 */
	public String start(String... options) throws Exception{
		// Only output after this mark is returned.
		int mark = this.console.size();
		this.host = new Host(getRoot(), options);
		settle();
		return since(mark);
	}

	public String type(String... lines) throws InterruptedException{
		int mark = this.console.size();
		for(String line : lines){
			this.host.type(line);
			// Settling after each line lets its reports finish before the next line is typed.
			settle();
		}
		return since(mark);
	}

	/**
	 * Waits for the reports that the plug-in sends to the service on threads of their own.
	 */
	public void settle() throws InterruptedException{
		// A report thread that never ends makes this join hang the test.
		for(Thread thread : Thread.getAllStackTraces().keySet()){
			if(thread.getClass().getName().startsWith("cerberus.api.")){
				thread.join();
			}
		}
	}

	public boolean enabled(){
		return this.host.server.getPluginManager().isPluginEnabled("Cerberus");
	}

	/**
	 * A file of the data folder, or "" when it is missing.
	 */
	public String file(String name) throws IOException{
		File file = new File(getRoot(), "plugins/Cerberus/" + name);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	public void write(String name, String text) throws IOException{
		Files.write(new File(getRoot(), "plugins/Cerberus/" + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Marks count bytes, so the cut is made on bytes before decoding.
	 */
	private String since(int mark){
		byte[] all = this.console.toByteArray();
		return new String(all, mark, all.length - mark, StandardCharsets.UTF_8);
	}
}
