/*
 * Single-method callback that receives a LocationResult, whether success or failure.
 */
package symetia.copper.coppercity.service;

public interface LocationCallback {
	public void onLocationResult(LocationResult result);
}
