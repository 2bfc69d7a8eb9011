/*
 * Stand-in for the Cerberus web service, which can't be reached from here: an HTTP server on 127.0.0.1 that keeps
 * in memory what the registered servers tell it, and computes every answer from that. Each request is printed
 * with its answer.
 * Start: java -cp "target/classes:target/lib/*" standin.CerberusService <port>
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CerberusService implements HttpHandler{
	// the types a server reports, and the name of the answer to each
	private static final List<String> TYPES = Arrays.asList("ban", "unban", "mute", "unmute", "jail", "unjail", "kick");
	private static final String[] ANSWERS = {"Banned", "UnBan", "Muted", "UnMute", "Jail", "UnJail", "Kicked"};

	private final Set<String> tokens = new HashSet<String>();
	// the names of the senders, by their UUIDs, as they were sent
	private final Map<String, String> names = new HashMap<String, String>();
	// by "token player kind" (kind: ban, mute, jail or kick): whether it holds now, and who did it last
	private final Map<String, Sanction> sanctions = new HashMap<String, Sanction>();

	private static class Sanction{
		private final boolean on;
		private final String by;

		private Sanction(boolean on, String by){
			this.on = on;
			this.by = by;
		}
	}

	public static HttpServer start(int port) throws IOException{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api", new CerberusService());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException{
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("[service] Cerberus service stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	public void handle(HttpExchange exchange) throws IOException{
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for(String pair : query == null ? new String[0] : query.split("&")){
			int equal = pair.indexOf('=');
			if(equal > 0){
				params.put(URLDecoder.decode(pair.substring(0, equal), "UTF-8"), URLDecoder.decode(pair.substring(equal + 1), "UTF-8"));
			}
		}
		Map<String, Object> answer;
		try{
			answer = answer(params);
		}
		catch(RuntimeException e){
			answer = error("500", e.toString());
		}
		String json = new Gson().toJson(answer);
		System.out.println("[service] " + params + " -> " + json);
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized Map<String, Object> answer(Map<String, String> params){
		String method = params.get("method");
		if("OnNewServerRegister".equals(method)){
			String token = UUID.randomUUID().toString().replace("-", "");
			this.tokens.add(token);
			return success("Token", token);
		}
		if(!this.tokens.contains(params.get("token"))){
			return error("401", "This server is not registered with Cerberus.");
		}
		if("IsServerRegister".equals(method)){
			return success();
		}
		if("onAsyncPlayerLoginEvent".equals(method)){
			return login(params.get("uuid"), Integer.parseInt(params.get("level")));
		}
		if("onPlayerCommandPreprocessEvent".equals(method) && TYPES.contains(params.get("type"))){
			return report(params);
		}
		return error("400", "Unknown method or type.");
	}

	/**
	 * Level: the number of registered servers that ban the player now, at most 4; Kick when it reaches the
	 * asking server's level.
	 */
	private Map<String, Object> login(String uuid, int asked){
		int level = 0;
		for(String token : this.tokens){
			Sanction ban = this.sanctions.get(token + " " + uuid + " ban");
			if(ban != null && ban.on){
				level++;
			}
		}
		level = Math.min(level, 4);
		return success("Level", "" + level, "Kick", level > 0 && level >= asked ? "1" : "0");
	}

	/**
	 * A sanction put on a player of the server, or lifted: "1" done, "2" already so (with who did it), "0" never put.
	 */
	private Map<String, Object> report(Map<String, String> params){
		String type = params.get("type");
		String answer = ANSWERS[TYPES.indexOf(type)];
		if(params.containsKey("sender")){
			this.names.put(params.get("uuids"), params.get("sender"));
		}
		String by = this.names.containsKey(params.get("uuids")) ? this.names.get(params.get("uuids")) : params.get("uuids");
		boolean lift = type.startsWith("un");
		String key = params.get("token") + " " + params.get("uuidp") + " " + (lift ? type.substring(2) : type);
		Sanction sanction = this.sanctions.get(key);
		if(type.equals("kick")){
			this.sanctions.put(key, new Sanction(false, by));
			return success(answer, "1");
		}
		if(lift && sanction == null){
			return success(answer, "0");
		}
		if(sanction != null && sanction.on != lift){
			return success(answer, "2", "Sender", sanction.by);
		}
		this.sanctions.put(key, new Sanction(!lift, by));
		return success(answer, "1");
	}

	private Map<String, Object> success(String... response){
		Map<String, String> values = new LinkedHashMap<String, String>();
		for(int i = 0; i + 1 < response.length; i += 2){
			values.put(response[i], response[i + 1]);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", "success");
		answer.put("response", values);
		return answer;
	}

	private Map<String, Object> error(String code, String message){
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", "error");
		answer.put("errorCode", code);
		answer.put("errorMessage", message);
		return answer;
	}
}
