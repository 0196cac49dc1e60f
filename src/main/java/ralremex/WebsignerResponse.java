/*
 * Carries a signing session's outcome from the dialog back to the applet, which prints each getter
 * after the privileged action returns. Before the dialog opens, the applet sets the coordinate,
 * the page selection and itself; the dialog and the PDF signer fill the other fields. The
 * coordinate is static, so one value is shared by every response in the process and the last
 * setCoordinate wins; the tests set it before each signing for that reason. String fields stay
 * null until set, except pageNo, which starts as "".
 */
package ralremex;

import java.applet.Applet;

/**
 * What goes back to the page: the status, the signed PDF in Base64 and the details of the
 * certificate that signed it.
 */
public class WebsignerResponse {

	/** "x1,y1,x2,y2" of the visible signature. */
	private static String coordinate;

	/** The page selection: "", first, last, all, even, odd or a list such as "2,5". */
	private String pageNo = "";
	/**
	 * "canceled" when the user cancels or closes the dialog, as WebsignerTest checks.
	 */
	private String finalresponse;
	/**
	 * Base64 of the signed PDF; it decodes to the same bytes that are written to the output path.
	 */
	private String signature;
	private Applet applet;
	/**
	 * Page count as a decimal string, e.g. "3" for a three-page document.
	 */
	private String totalPages;
	/**
	 * Byte length of the decoded signed PDF, as a decimal string.
	 */
	private String signedDataLength;
	private String originalDataLength;
	/**
	 * Name of the file picked with Browse; it stays null until a pick is accepted.
	 */
	private String PDFName;
	private String subjectDN;
	private String expiryDate;
	private String keyusage;
	private String thumbPrint;
	private String commonName;
	private String serialNumber;

	/**
	 * Null until some caller sets it, since the static field has no initial value.
	 */
	public static String getCoordinate() {
		return coordinate;
	}
	public static void setCoordinate(String coordinate) {
		WebsignerResponse.coordinate = coordinate;
	}
	public String getPageNo() {
		return pageNo;
	}
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	public String getFinalresponse() {
		return finalresponse;
	}
	public void setFinalresponse(String finalresponse) {
		this.finalresponse = finalresponse;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public Applet getApplet() {
		return applet;
	}
	public void setApplet(Applet applet) {
		this.applet = applet;
	}
	public String getTotalPages() {
		return totalPages;
	}
	public void setTotalPages(String totalPages) {
		this.totalPages = totalPages;
	}
	public String getSignedDataLength() {
		return signedDataLength;
	}
	public void setSignedDataLength(String signedDataLength) {
		this.signedDataLength = signedDataLength;
	}
	public String getOriginalDataLength() {
		return originalDataLength;
	}
	public void setOriginalDataLength(String originalDataLength) {
		this.originalDataLength = originalDataLength;
	}
	public String getPDFName() {
		return PDFName;
	}
	public void setPDFName(String PDFName) {
		this.PDFName = PDFName;
	}
	public String getSubjectDN() {
		return subjectDN;
	}
	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getKeyusage() {
		return keyusage;
	}
	public void setKeyusage(String keyusage) {
		this.keyusage = keyusage;
	}
	public String getThumbPrint() {
		return thumbPrint;
	}
	public void setThumbPrint(String thumbPrint) {
		this.thumbPrint = thumbPrint;
	}
	public String getCommonName() {
		return commonName;
	}
	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
