package ralremex.sign;

import com.itextpdf.text.Rectangle;

import ralremex.WebsignerResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * Signs a hex-encoded PDF with a keystore entry's key and chain, writes the result to outputPath
 * and returns it Base64-encoded.
 */
public class PDFSignatureGenerator {
	
	private PrivateKey privateKey;
	private String alias;
	private String tbs;
	private X509Certificate certificate;
	private Certificate[] certificateChain;
	private Provider provider;
	private String cosign;
	
	private int x1;
	private int y1;
	private int x2;
	private int y2;
	
	WebsignerResponse response;
	
	String outputPath;
	String reason;
	String location;
	
	
	public PDFSignatureGenerator(String alias, String tbs, KeystoreEntry keystoreEntry, String cosign, String outputPath, String reason, String location) {
		this.alias = alias;
		privateKey = keystoreEntry.getPrivateKey();
		this.tbs = tbs;
		this.certificate = keystoreEntry.getCertificate();
		this.certificateChain = keystoreEntry.getCertificateChain();
		this.provider = keystoreEntry.getProvider();
		this.cosign = cosign;
		this.outputPath =outputPath;
		this.reason = reason;
		this.location = location;
	}

	/**
	 * Coordinates come from the static WebsignerResponse.getCoordinate(), not from resp. Any
	 * exception in signing makes this return the literal "ex" instead of Base64, and a failed
	 * signing status an empty string.
	 */
	public String generator(WebsignerResponse resp) {
		try {
			
			// Any failure here, including a coordinate string with fewer than four parts or a
			// non-integer part, falls back to the default box 240,100 to 450,150.
			try {
				Security.addProvider(new BouncyCastleProvider());

					try {
						// A failure to register the keystore provider is only printed, and signing
						// still goes ahead.
						Security.addProvider(provider);
					} catch (Exception ex) {
						System.out.println(ex.getLocalizedMessage());
					}
				String[] value = WebsignerResponse.getCoordinate().split(",");
				x1 = Integer.parseInt(value[0]);
				y1 = Integer.parseInt(value[1]);
				x2 = Integer.parseInt(value[2]);
				y2 = Integer.parseInt(value[3]);
				
			} catch (Exception ex) {
				System.out.println("Entered default coordinate"+ex);
				x1 = 240;
				y1 = 100;
				x2 = 450;
				y2 = 150;
			}
			
			System.out.println("Coordinates :" + x1 + ","+ y1 +"," +x2 + "," +y2);
			
			// The document to be signed arrives hex-encoded
			ByteArrayInputStream bais = new ByteArrayInputStream(Hex.decode(tbs));    
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

	        String ownerPassword = null;
	        boolean isVisible = true;
	        // PdfSigner.sign rebuilds this array from the page count, so its length here has no
	        // effect.
	        int[] signatureOnPage = new int[1000];

			// Lower-left then upper-right corner; the defaults give a box 210 wide and 50 high.
			Rectangle signRectangle = new Rectangle(x1, y1, x2, y2);
			
			// resp receives the total page count as a side effect. Any status but "success" returns
			// an empty result and writes no file.
			String status = PdfSigner.sign(bais, baos, privateKey, certificateChain, ownerPassword, isVisible, signRectangle, signatureOnPage, reason, location, resp);
			try {
				// Removed once signing has ended, failed or not, as the private key may depend on this
				// provider; the BouncyCastle provider stays registered.
				Security.removeProvider(provider.getName());
			} catch (Exception ex) {
				System.out.println(ex.getLocalizedMessage());
			}

			if (!"success".equals(status)) {
				System.out.println("Signing failed : " + status);
				return "";
			}

			byte[] signedBytes = baos.toByteArray();
			bais.close();
			baos.close();
			
			// A failed file write is only printed, and the Base64 result is still returned.
			try(FileOutputStream out = new FileOutputStream(outputPath)){
				out.write(signedBytes);
			}catch(Exception e){
				e.printStackTrace();
			}

			String signedDataLength = String.valueOf(signedBytes.length);
			System.out.println("signedBytes Length : " + signedDataLength);
			resp.setSignedDataLength(signedDataLength);
			return Base64.encodeBase64String(signedBytes);
		} catch (Exception ex) {
			ex.printStackTrace();
			return "ex";
		}	
		
	}

}
