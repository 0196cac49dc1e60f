package ralremex;

import java.applet.Applet;
import java.security.AccessController;

/**
 * The applet that the page starts. It reads the request from its params, opens the dialog (the host
 * calls init on the event thread) and prints the response when the dialog has returned.
 */
@SuppressWarnings("removal")
public class WebsignerApplet extends Applet {

	@Override
	public void init() {
		WebsignerRequest request = new WebsignerRequest();
		request.setTbs(param("tbs"));
		request.setToBeDisplayed(param("toBeDisplayed"));
		request.setPdfOutputFile(param("pdfOutputFile"));
		request.setOutputPath(param("outputPath"));
		request.setEnableExpiryCheck(Boolean.parseBoolean(param("enableExpiryCheck")));
		request.setRegexFilterIssuerName(param("regexFilterIssuerName"));
		request.setCertificateType(param("certificateType"));
		request.setSignType(param("signType"));
		request.setReason(param("reason"));
		request.setLocation(param("location"));

		WebsignerResponse response = new WebsignerResponse();
		WebsignerResponse.setCoordinate(param("coordinate"));
		response.setPageNo(param("pageNo"));
		response.setApplet(this);
		AccessController.doPrivileged(new WebsignerPrivilegedAction(request, response));

		System.out.println("finalresponse: " + response.getFinalresponse());
		System.out.println("subjectDN: " + response.getSubjectDN());
		System.out.println("commonName: " + response.getCommonName());
		System.out.println("serialNumber: " + response.getSerialNumber());
		System.out.println("expiryDate: " + response.getExpiryDate());
		System.out.println("keyusage: " + response.getKeyusage());
		System.out.println("thumbPrint: " + response.getThumbPrint());
		System.out.println("totalPages: " + response.getTotalPages());
		System.out.println("signedDataLength: " + response.getSignedDataLength());
		System.out.println("PDFName: " + response.getPDFName());
		System.out.println("originalDataLength: " + response.getOriginalDataLength());
		System.out.println("signature: " + response.getSignature());
	}

	/** The param's value, "" when the page gives none. */
	private String param(String name) {
		String value = getParameter(name);
		return value == null ? "" : value;
	}
}
