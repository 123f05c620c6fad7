// Stand-in for the app's web API server (not the real one): one action's work; returns the whole "data" object.
package apistub;

import org.json.JSONObject;

public interface Handler {
	JSONObject handle(Req r) throws Exception;
}
