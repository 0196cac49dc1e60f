/*
 * Signs a PDF read from a stream and writes the signed copy to another stream. The owner password
 * is used only when it is non-blank. The page selection from response.getPageNo() decides where a
 * visible signature goes. An empty selection puts the caller's rectangle on page 1. Otherwise
 * "first", "last", "all", "even", "odd" or a comma-separated list of page numbers is used with
 * coordinates read from WebsignerResponse.getCoordinate(). Returns "success" only after the
 * stamper closes, "e1001" for "even" on a one-page file, and "" otherwise.
 */
package ralremex.sign;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;

import ralremex.WebsignerResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

public class PdfSigner {

	public static String sign(InputStream is, OutputStream os, PrivateKey key, Certificate[] certificates,
			String ownerPassword, boolean isVisible, Rectangle signRectangle, int signatureOnPage[], String reason,
			String location, WebsignerResponse response) {

		String status = "";
		PdfReader reader = null;

		String pageLevelSelection = response.getPageNo();

		// Only a non-blank password is used, trimmed.
		if (ownerPassword != null && ownerPassword.trim().length() != 0) {

			try {
				reader = new PdfReader(is,ownerPassword.trim().getBytes());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}else {
			try {
				reader = new PdfReader(is);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} 

		PdfStamper stp = null;
		try {
			// The '\0' argument keeps the source PDF version. The null temporary file keeps the
			// work in memory, and true appends the signature as an incremental update.
			stp = PdfStamper.createSignature(reader, os, '\0', null, true);
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (DocumentException ex) {
			ex.printStackTrace();
		}

		PdfSignatureAppearance sap = stp.getSignatureAppearance();

		sap.setCrypto(key, certificates, null, PdfSignatureAppearance.WINCER_SIGNED);
		sap.setReason(reason);
		sap.setLocation(location);

		
		// Random bytes used as the signature field name
		Random random=new Random();
		// Base64 turns these 20 bytes into a 28-character field name, seven four-character groups
		// ending in one '='.
		byte[] signatureNameBytes=new byte[20];
		random.nextBytes(signatureNameBytes);
		
		String pageNumber ="";
		
		List<Integer> pagesToBeSignedList = new ArrayList<Integer>();
		
		int totalPages = reader.getNumberOfPages();
		
		int pageToBeSigned = 0;
		int i = 0;
		

		response.setTotalPages(String.valueOf(totalPages));
		System.out.println("Total pages : "+totalPages);
		
		// For 3 pages the list becomes [1, 2, 3] and signatureOnPage becomes {1, 1, 1}, so the
		// empty-selection path places the signature on page 1 only.
		for (int j = 1; j <= totalPages; j++) {
				
				pageToBeSigned = j;

				if (pageToBeSigned > 0 && !pagesToBeSignedList.contains(pageToBeSigned)) {
					pagesToBeSignedList.add(pageToBeSigned);
				}
		}
		if (pagesToBeSignedList != null) {
			signatureOnPage = new int[pagesToBeSignedList.size()];
			for (int j : pagesToBeSignedList) {
					signatureOnPage[i] = 1;
					i++;
			}
		}
		
		if (isVisible) {
			if(pageLevelSelection.isEmpty()){
				try {
						setVisibleSignature(stp, sap, signRectangle, signatureOnPage, Base64.encodeBase64String(signatureNameBytes));
						sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}
			}else{
				List<Integer> pagesList = new ArrayList<Integer>();
				String coordinates= WebsignerResponse.getCoordinate();
				// Expects four comma-separated numbers x1,y1,x2,y2; this path has no default
				// coordinates to fall back on.
				String[] str = coordinates.split(",");
				float x1 = Float.valueOf(str[0]);
				float y1 = Float.valueOf(str[1]);
				float x2 = Float.valueOf(str[2]);
				float y2 = Float.valueOf(str[3]);
				
				int[] pages = new int[totalPages];
				int[] page = new int[1];
				int[] multipages = null;
				String[] pageLevel = pageLevelSelection.split(",");
				multipages = new int[pageLevel.length];
				List<Rectangle> signRect = new ArrayList<Rectangle>();
				
				//Add page wise signature
				if(pageLevelSelection.equalsIgnoreCase("first")){
					pages[0] = 1;
					page[0] = pages[0];
					setVisibleSignature(stp, sap, new Rectangle(x1, y1, x2, y2), page, Base64.encodeBase64String(signatureNameBytes));
				}else if(pageLevelSelection.equalsIgnoreCase("last")){
					pages[0] = totalPages;
					page[0] = pages[0];
					setVisibleSignature(stp, sap, new Rectangle(x1, y1, x2, y2), page, Base64.encodeBase64String(signatureNameBytes));
				}else if(pageLevelSelection.equalsIgnoreCase("all")){
					for(int j=0;j<totalPages;j++){
						pages[j]= j+1;
						
					}
					setVisibleSignature(stp, sap, new Rectangle(x1, y1, x2, y2), pages, Base64.encodeBase64String(signatureNameBytes));
				}
				else if(pageLevelSelection.equalsIgnoreCase("even")){
					
					// Returns before the stamper is closed, so the status is "e1001" rather than
					// "success".
					if(totalPages < 2){
						System.out.println("invalid page no");
						return "e1001";
					}else{
						// With 5 pages this array has length 2 and ends as {2, 4}.
						int[] evenpages = new int[totalPages/2];
						System.out.println("total pages: "+totalPages);
						int k=0;
						for(int j=1;j<=totalPages;j++){
							if( j % 2 == 0){
								evenpages[k]= j;
								System.out.println("k:"+k);
								k++;
								System.out.println("page to sign: "+pages[k]);
							}
						}
						System.out.println("pages:"+pages);
						setVisibleSignature(stp, sap, new Rectangle(x1, y1, x2, y2), evenpages, Base64.encodeBase64String(signatureNameBytes));
					}
				}
				else if(pageLevelSelection.equalsIgnoreCase("odd")){
					
					for(int j=1;j<=totalPages;j++){
						
							if(j % 2 != 0){
								pagesList.add(j);
							}
					}
					
					// With 5 pages this becomes {1, 3, 5}.
					int oddpages[] = new int[pagesList.size()];
					
					for(int j=0;j<pagesList.size();j++){
							oddpages[j] = pagesList.get(j);
					}
					setVisibleSignature(stp, sap, new Rectangle(x1, y1, x2, y2), oddpages, Base64.encodeBase64String(signatureNameBytes));
				}
				else{
					// "2,5" gives multipages {2, 5}; an entry that is not an integer throws
					// NumberFormatException out of sign.
					for(int j=0;j<pageLevel.length;j++){
						System.out.println("page "+pageLevel[j]);
						multipages[j]= Integer.valueOf(pageLevel[j]);
						signRect.add(new Rectangle(x1, y1, x2, y2));
					}
					
					setVisibleSignature(stp, sap, new Rectangle(x1, y1, x2, y2), multipages, Base64.encodeBase64String(signatureNameBytes));
				}
				
			}
		}

		// Not certified, so the signed document still accepts later signatures.
		sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
		try {
			stp.close();
			// Reached only if close() succeeds; any failure leaves status as the empty string.
			status="success";
		} catch (DocumentException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return status;
	}

	/**
	 * Puts the signature field on the first page of pages and draws its appearance at the same
	 * rectangle on every other page that pages names.
	 */
	private static void setVisibleSignature(PdfStamper stp, PdfSignatureAppearance sap, Rectangle rect, int[] pages, String name) {
		// pages must hold at least one entry, since the signature field itself is placed on
		// pages[0].
		sap.setVisibleSignature(rect, pages[0], name);
		List<Integer> drawn = new ArrayList<Integer>();
		drawn.add(pages[0]);
		try {
			for (int page : pages) {
				// drawn skips repeats, so {2, 5, 2} puts the field on page 2 and draws its
				// appearance once, on page 5.
				if (!drawn.contains(page)) {
					drawn.add(page);
					// The appearance template is placed with its lower-left corner at the
					// rectangle's left and bottom, matching the field's position.
					stp.getOverContent(page).addTemplate(sap.getAppearance(), rect.getLeft(), rect.getBottom());
				}
			}
		} catch (DocumentException ex) {
			ex.printStackTrace();
		}
	}

}
