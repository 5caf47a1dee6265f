/*
 * A service writes its whole response into the page it is given.
 */
package Sav.Server.Outfit;

import java.io.IOException;

public interface Service {
	public void call(HPage hpage) throws IOException;
}
