// Stand-in for the app's web API server (not the real one): a refused request, sent as {"errstr": ...}.
package apistub;

public class ApiError extends Exception {
	public ApiError(String errstr) {
		super(errstr);
	}
}
