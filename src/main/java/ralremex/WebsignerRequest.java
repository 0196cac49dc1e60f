package ralremex;

/**
 * What the page asks for: the document to sign and how the certificates are filtered. The applet
 * fills it from its params.
 */
public class WebsignerRequest {

	private String tbs;
	private String toBeDisplayed;
	private String pdfOutputFile;
	private String outputPath;
	private boolean enableExpiryCheck;
	private String regexFilterIssuerName;
	private String certificateType;
	private String signType;
	private String reason;
	private String location;

	/** Hex of the PDF to sign. */
	public String getTbs() {
		return tbs;
	}
	public void setTbs(String tbs) {
		this.tbs = tbs;
	}
	public String getToBeDisplayed() {
		return toBeDisplayed;
	}
	public void setToBeDisplayed(String toBeDisplayed) {
		this.toBeDisplayed = toBeDisplayed;
	}
	/** The mode: "4" lets the user pick the PDF with Browse. */
	public String getPdfOutputFile() {
		return pdfOutputFile;
	}
	public void setPdfOutputFile(String pdfOutputFile) {
		this.pdfOutputFile = pdfOutputFile;
	}
	public String getOutputPath() {
		return outputPath;
	}
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	public boolean isEnableExpiryCheck() {
		return enableExpiryCheck;
	}
	public void setEnableExpiryCheck(boolean enableExpiryCheck) {
		this.enableExpiryCheck = enableExpiryCheck;
	}
	public String getRegexFilterIssuerName() {
		return regexFilterIssuerName;
	}
	public void setRegexFilterIssuerName(String regexFilterIssuerName) {
		this.regexFilterIssuerName = regexFilterIssuerName;
	}
	public String getCertificateType() {
		return certificateType;
	}
	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}
	public String getSignType() {
		return signType;
	}
	public void setSignType(String signType) {
		this.signType = signType;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
}
