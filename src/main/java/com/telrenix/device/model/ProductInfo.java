/*
 * Turns a numeric product id into capability flags and a display description, and keeps a list of
 * feature ids parsed from XML. setProductId fills the flags and desc, and processFeatures appends
 * features that the is*Enabled checks then scan. verifyUpdatePackage reads an update file's app
 * and platform tags and accepts only pairs that match the current product id, so the id must be
 * set first. setDesc and setD2dEnabled can override or add to what setProductId derives.
 */
package com.telrenix.device.model;

import nanoxml.XMLElement;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class ProductInfo {

	/**
	 * Ids ending in _IR set irEnabled, and the four 1024 ids are the ones isISYPro accepts.
	 */
	public static final int PID_ISY_26			=	1010;
	public static final int PID_ISY_99I_256		=	1020;
	public static final int PID_ISY_99I_256_IR	=	1030;
	public static final int PID_ISY_99I_1024	=	1040;
	public static final int PID_ISY_99I_1024_IR	=	1050;
	public static final int PID_ISY_99U_1024	=	2040;
	public static final int PID_ISY_99U_1024_IR	=	2050;
	
	/**
	 * Feature ids are compared against ProductFeature.fid by the is*Enabled scans.
	 */
	public static final int FID_ISY_AUTO_DR			=	21010;
	public static final int FID_ISY_ELECTRICITY_METER=	21011;
	public static final int FID_ISY_GAS_METER		=	21012;
	public static final int FID_ISY_WATER_METER		=	21013;
	public static final int FID_ISY_WEATHER			=	21020;
	public static final int FID_ISY_URL				=	21030;
	public static final int FID_ISY_WEB_MODULES		=	21040;
	
	/**
	 * fid stays 0 when the id tag is missing or does not parse, and desc stays null when its tag
	 * is missing.
	 */
	private class ProductFeature {
		public int fid;
		public String desc;
	}
	
	private String desc;

	private int productId;
	private boolean ISY99;
	private boolean ISY26;
	private boolean irEnabled;
	private boolean d2dEnabled;
	
	/**
	 * processFeatures only appends and never clears, so a second call adds duplicate entries. The
	 * boolean scans still give the same answers with duplicates.
	 */
	private ArrayList<ProductFeature> features = new ArrayList<ProductFeature>();
	
	public int getProductId() {
		return productId;
	}


	public void setProductId(int productId) {
		this.productId = productId;
		// Clearing the flags first stops a later call from keeping flags set by an earlier id.
		// d2dEnabled is not touched here.
		ISY99 = ISY26 = irEnabled = false;
		
		switch (productId) {
		case PID_ISY_26:
			ISY26 = true;
			break;
			
		case PID_ISY_99I_256:
		case PID_ISY_99I_1024:
		case	PID_ISY_99U_1024:
			ISY99 = true;
			break;
		case PID_ISY_99I_256_IR:
		case PID_ISY_99I_1024_IR:
		case	PID_ISY_99U_1024_IR:
			ISY99 = true;
			irEnabled = true;
			break;
		default:
			break;
		}
		// Each id gets its own description. For example, setProductId(2050) sets ISY99 and
		// irEnabled and picks the matching IR Pro text, while an unlisted id such as 3000 leaves
		// all three flags false and desc "Unknown".
		switch (productId) {
		case PID_ISY_26:
			desc = "ISY 26";
			break;
			
		case PID_ISY_99I_256:
			desc = "ISY 99i";
			break;
			
		case PID_ISY_99I_256_IR:
			desc = "ISY 99i/IR";
			break;
		case PID_ISY_99I_1024:		
			desc = "ISY 99i Pro";
			break;
		case PID_ISY_99I_1024_IR:	
			desc = "ISY 99i/IR Pro";
			break;
		case	PID_ISY_99U_1024:	
			desc = "ISY 99u Pro";
			break;
		case	PID_ISY_99U_1024_IR:	
			desc = "ISY 99u/IR Pro";
			break;
		default:
			desc = "Unknown";
			break;
		}
	}


	public String getDesc() {
		return desc;
	}


	public void setDesc(String desc) {
		this.desc = desc;
	}


	public boolean isISY99() {
		return ISY99;
	}


	public boolean isISY26() {
		return ISY26;
	}


	public boolean isIrEnabled() {
		return irEnabled;
	}
	
    /**
     * Returns the live list, so changes by the caller affect later feature checks.
     */
    public ArrayList<ProductFeature> getFeatures() {
		return features;
	}
    
    public boolean isISYPro() {
    	switch (productId) {
    	case PID_ISY_99I_1024:
		case PID_ISY_99I_1024_IR:
		case PID_ISY_99U_1024:
		case PID_ISY_99U_1024_IR:
			return true;
		default:
		}
		
		return false;
    }
    
    @SuppressWarnings("unchecked")
	public void processFeatures(XMLElement e) {
		// Each child of e is treated as one feature whose own children may include id and desc.
		// Other tags are ignored.
		Vector<XMLElement> x = e.getChildren();
		Enumeration<XMLElement> ex = x.elements();
		while (ex.hasMoreElements()) {
			XMLElement f = ex.nextElement();
			Vector u = f.getChildren();
			
			ProductFeature pf = new ProductFeature();
			
			Enumeration<XMLElement> z = u.elements();
			while(z.hasMoreElements()) {
				XMLElement xml = z.nextElement();
				if (xml.getTagName().equals("id")) {
					try {
						// On a parse failure the trace is printed and the feature is still added,
						// with fid 0.
						pf.fid = Integer.parseInt(xml.getContents());
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				} else if (xml.getTagName().equals("desc")) {
					pf.desc = xml.getContents();
				}
			}
			features.add(pf);
		}
	}
	
	@SuppressWarnings("unchecked")
	public boolean verifyUpdatePackage(InputStream is, long size)
	{
		XMLElement driver = new XMLElement();
		// size is cast to int, so it must fit in an int. A negative result fails the allocation,
		// and the catch below turns that into false.
		byte d[] = new byte[(int) size];
		try
		{
			// If the stream ends early, readNBytes stops and the remaining bytes stay zero.
			is.readNBytes(d, 0, d.length);
			// new String(d) decodes with the platform default charset.
			StringReader reader = new StringReader(new String(d));
			driver.parseFromReader(reader);
		
			// A udml wrapper is skipped by moving to its first child, which then holds the app and
			// platform tags.
			if(driver.getTagName().equals("udml")){
				driver = (XMLElement)driver.getChildren().elementAt(0);
			}
			Vector cfe = driver.getChildren();

			int i = 0;
			String uapp = null;
			String uplatform = null;		
			// Only direct children are scanned, and a later app or platform tag overwrites an
			// earlier one.
			for(i = 0; i < cfe.size(); i++)
			{
				XMLElement e = (XMLElement)cfe.elementAt(i);
				if (e.getTagName().equals("app")) {
					uapp = e.getContents();
				} else if (e.getTagName().equals("platform")) {
					uplatform = e.getContents();
				} 			
			}
			
			if (uapp == null || uplatform == null){
				return false;
			}

			// A package is accepted only when both the app/platform pair and the product family
			// match. For example, productId 2040 returns true for the third pair but false for the
			// second.
			if (uapp.equals("Insteon_UD") && uplatform.equals("ISY-C-2")) {
				switch (productId) {
				case PID_ISY_26:
					return true;
				default:
					return false;
				}

			} else if (uapp.equals("Insteon_UD99") && uplatform.equals("ISY-C-99")) {
				switch (productId) {
				case PID_ISY_99I_256:
				case PID_ISY_99I_256_IR:
				case PID_ISY_99I_1024:
				case PID_ISY_99I_1024_IR:
					return true;
				default:
					return false;
				}
			} else if (uapp.equals("UPB_UD") && uplatform.equals("ISY-C-99")) {
				switch (productId) {
				case PID_ISY_99U_1024:
				case PID_ISY_99U_1024_IR:
					return true;
				default:
					return false;
				}
			}
			// Any other pair is rejected, and so is any read or parse exception.
			return false;
		} catch (Exception e) { return false; }
	}



	public boolean isD2dEnabled() {
		return d2dEnabled;
	}


	public void setD2dEnabled(boolean d2dEnabled) {
		this.d2dEnabled = d2dEnabled;
	}
	
	/**
	 * Does a linear scan of features. The following checks work the same way for their own feature
	 * id.
	 */
	public boolean isOpenDREnabled() {
		for (ProductFeature pf : features) {
			if (pf.fid == FID_ISY_AUTO_DR)
				return true;
		}
		return false;
	}
	
	public boolean isWeatherEnabled() {
		for (ProductFeature pf : features) {
			if (pf.fid == FID_ISY_WEATHER)
				return true;
		}
		return false;
	}
	
	public boolean isURLAccessEnabled() {
		for (ProductFeature pf : features) {
			if (pf.fid == FID_ISY_URL)
				return true;
		}
		return false;
	}
	
	public boolean isWebModulesEnabled() {
		for (ProductFeature pf : features) {
			if (pf.fid == FID_ISY_WEB_MODULES)
				return true;
		}
		return false;
	}
	
	public boolean isElectricityMeterEnabled() {
		for (ProductFeature pf : features) {
			if (pf.fid == FID_ISY_ELECTRICITY_METER)
				return true;
		}
		return false;
	}
	
	public boolean isGasMeterEnabled() {
		for (ProductFeature pf : features) {
			if (pf.fid == FID_ISY_GAS_METER)
				return true;
		}
		return false;
	}
	
	public boolean isWaterMeterEnabled() {
		for (ProductFeature pf : features) {
			if (pf.fid == FID_ISY_WATER_METER)
				return true;
		}
		return false;
	}
	
	/**
	 * Electricity counts as supported when either the auto-DR feature or the electricity meter
	 * feature is present.
	 */
	public boolean hasElectricitySupport() {
		return (isOpenDREnabled() || isElectricityMeterEnabled()) ? true : false;
	}
	
	public boolean hasGasSupport() {
		return isGasMeterEnabled();
	}
	
	public boolean hasWaterSupport() {
		return isWaterMeterEnabled();
	}
	
	public boolean hasWeatherSupport() {
		return isWeatherEnabled();
	}
	
	public boolean hasWebModulesSupport() {
		return isWebModulesEnabled();
	}
	
	/**
	 * Picks the certificate location by product family, and returns null for any id not listed.
	 */
	public String getSSLCertificateURL() {
		if (productId == PID_ISY_99I_256 || productId == PID_ISY_99I_1024 ||
				productId == PID_ISY_99I_256_IR || productId == PID_ISY_99I_1024_IR ||
				productId == PID_ISY_26)										
			return "https://www.universal-devices.com/ssl/insteon";
		
		if (productId == PID_ISY_99U_1024 || productId == PID_ISY_99U_1024_IR)										
			return "https://www.universal-devices.com/ssl/upb";
		
		return null;		
	}
}
