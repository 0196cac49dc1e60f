package ralremex;

import java.security.PrivilegedAction;

import ralremex.sign.Websigner;

/**
 * Opens the modal Websigner dialog for a request; run() returns when the dialog is gone, with
 * the outcome in the response.
 */
public class WebsignerPrivilegedAction implements PrivilegedAction<WebsignerResponse> {

	private final WebsignerRequest request;
	private final WebsignerResponse response;

	public WebsignerPrivilegedAction(WebsignerRequest request, WebsignerResponse response) {
		this.request = request;
		this.response = response;
	}

	@Override
	public WebsignerResponse run() {
		new Websigner(request, response).dispose();
		return response;
	}
}
