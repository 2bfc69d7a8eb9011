package cerberus.api;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Api{
	private HttpURLConnection connection;

	/**
	 * Address of the Cerberus service: system property cerberus.host, else the service's own.
	 */
	public static String getHost(){
		return System.getProperty("cerberus.host", "203.0.113.10");
	}
	
	public static int getPort(){
		return Integer.parseInt(System.getProperty("cerberus.port", "80"));
	}
	
	/**
	 * Asks the service a method with its "&key=value" params, and returns its JSON answer,
	 * or null when it cannot be reached or answers no JSON.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, ?> getMethod(String method, String... params){
		try{
			StringBuilder url = new StringBuilder("http://" + getHost() + ":" + getPort() + "/api?method=" + URLEncoder.encode(method, "UTF-8"));
			for(String param : params){
				int equal = param.indexOf('=');
				url.append(param.substring(0, equal + 1)).append(URLEncoder.encode(param.substring(equal + 1), "UTF-8"));
			}
			this.connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			Reader in = new InputStreamReader(this.connection.getInputStream(), "UTF-8");
			try{
				return new Gson().fromJson(in, Map.class);
			}
			finally{
				in.close();
			}
		}
		catch(Exception e){
			return null;
		}
	}
	
	public void CloseApi(){
		if(this.connection != null){
			this.connection.disconnect();
		}
	}
}
