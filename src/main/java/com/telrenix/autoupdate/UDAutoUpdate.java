/*
 * Fetches an XML update catalogue, builds a product, version and platform tree from it, and
 * answers whether an installed version needs an upgrade. GetUpdates first reads a short resource
 * whose text is the location of the XML configuration. Each top-level element becomes a UDProduct,
 * which builds one UDVersion per release, and each UDVersion builds one UDPlatform per supported
 * platform, passing down that release's thresholds. All version ordering goes through
 * UDVersionNum's packed integer. isUpgradeNecessary only sees what a prior GetUpdates call put
 * into products.
 */
package com.telrenix.autoupdate;

import nanoxml.XMLElement;
import com.telrenix.resources.errormessages.Errors;
import com.telrenix.soap.UDHTTPUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class UDAutoUpdate {
	/**
	 * Holds a dotted "version.revision.modification" number; parts that are absent stay 0, so
	 * "2.5" becomes 2.5.0.
	 */
	public static class UDVersionNum implements Comparable<UDVersionNum> {
		private int modification = 0;
		private int revision = 0;
		private int version = 0;
		
		/**
		 * Packs the three parts into one int, e.g. 1.2.3 gives 10203; ordering is only consistent
		 * while revision and modification stay within 0..99.
		 */
		public int getIntValue () {
			return modification+revision*100+version*10000;
		}
		
		public UDVersionNum(final String snum) {
			StringTokenizer tk = new StringTokenizer(snum, ".");
			// A missing or non-numeric token ends parsing silently: parts already read are kept
			// and the rest stay 0, so "3.x.1" gives 3.0.0.
			try {
				version = Integer.parseInt(tk.nextToken());
				revision = Integer.parseInt(tk.nextToken());
				modification = Integer.parseInt(tk.nextToken());
			} catch (Exception e) {
				
			}
		}

		/**
		 * Negative, zero or positive by the difference of the packed values.
		 */
		public int compareTo(UDVersionNum other) {
			return getIntValue()-other.getIntValue();
		}
		public String toString () {
			StringBuffer out = new StringBuffer ();
			out.append (version);
			out.append ('.');
			out.append (revision);
			out.append ('.');
			out.append (modification);
			return out.toString();
			
		}
		public int getModification() {
			return modification;
		}
		public void setModification(int modification) {
			this.modification = modification;
		}
		public int getRevision() {
			return revision;
		}
		public void setRevision(int revision) {
			this.revision = revision;
		}
		public int getVersion() {
			return version;
		}
		public void setVersion(int version) {
			this.version = version;
		}
		
	}
	/**
	 * Negative when v1 is older, e.g. "1.2.0" against "1.10.0" gives 10200 - 11000 = -800.
	 */
	public static int compareVersionNums (final String v1, final String v2) {
    UDVersionNum uv1 = new UDVersionNum (v1);
	UDVersionNum uv2 = new UDVersionNum (v2);
	return uv1.compareTo(uv2);
	}

	/**
	 * One platform entry for one release: the version number and thresholds come from the
	 * enclosing UDVersion, while name and code come from the element's children;
	 * UDUpdater.getUpdateImage uses code as the image location. installedVersion is never set here
	 * and must be assigned before isAppBelow, isAppAbove, requiresReset or isSupported, which
	 * dereference it.
	 */
	public class UDPlatform implements Comparable {
		public String name;
		public String code;
		public String description;
		public UDVersionNum versionNumber;
		public UDVersionNum installedVersion;
		public UDVersionNum latestVersion;
		public UDVersionNum resetIfBelow;
		public UDVersionNum notSupportedIfAbove;
		
		public UDPlatform (XMLElement e, UDVersionNum version, UDVersionNum latestVersion, String description, UDVersionNum resetIfBelow, UDVersionNum notSupportedIfAbove) {
			this.versionNumber = version;
			this.description = description;
			this.latestVersion = latestVersion;
			this.resetIfBelow = resetIfBelow;
			this.notSupportedIfAbove = notSupportedIfAbove;
			// Only "name" and "code" children are read; other tags are ignored.
			Vector p = e.getChildren();
			for (int i = 0; i < p.size(); i++) {
				XMLElement x = (XMLElement)p.elementAt(i);
				if (x.getTagName().equals("name")) {
					name = x.getContents();
				} else if (x.getTagName().equals("code")) {
					code = x.getContents();
				}
			}
		}
		
		public int compareTo (Object o) {
			return versionNumber.compareTo(((UDPlatform)o).versionNumber);
		}
		
		/**
		 * The only installed-version check that tolerates a null installedVersion.
		 */
		public boolean isCurrentlyInstalled () {
			return installedVersion != null && versionNumber.compareTo(installedVersion) == 0;
		}
		public boolean isAppBelow () {
			if (installedVersion.getIntValue()<versionNumber.getIntValue()){
				return true;
			}
			return false;
		}
		
		public boolean isAppAbove () {
			if (installedVersion.getIntValue()>versionNumber.getIntValue()){
				return true;
			}
			return false;
		}
		
		/**
		 * True when this release is the product's current version and is also the installed one.
		 */
		public boolean isCurrent () {
			if ( isLatest() && isCurrentlyInstalled() ){
				return true;
			}
			return false;
		}
		
		/**
		 * latestVersion is the product's currentVersion, passed down through UDVersion.
		 */
		public boolean isLatest () {
			if (versionNumber.getIntValue()==latestVersion.getIntValue()){
				return true;
			}
			return false;
		}
		
		/**
		 * A missing threshold means no reset; otherwise the installed version must be strictly
		 * below it.
		 */
		public boolean requiresReset () {
			if ( resetIfBelow == null ) {
				return false;
			}
			if (installedVersion.getIntValue()<resetIfBelow.getIntValue()){
				return true;
			}
			return false;
		}
		
		/**
		 * Supported only while the installed version is strictly below the threshold, so a
		 * threshold of 3.0.0 with 3.0.0 installed gives false.
		 */
		public boolean isSupported (){
			if ( notSupportedIfAbove == null ) {
				return true;
			}
			if (installedVersion.getIntValue()<notSupportedIfAbove.getIntValue()){
				return true;
			}
			return false;
		}
		
		/**
		 * A trailing "*" marks the latest release, e.g. "2.1.0*".
		 */
		public String toString () {
			String out = versionNumber.toString ();
			if (isLatest()) {
				out+="*";
			}
			return out;
		}
	}
	
	/**
	 * One release of a product. The number, thresholds and description are handed to each platform
	 * at the moment supportedPlatforms is read, so those tags must come before it in the XML or
	 * the platforms get null values.
	 */
	protected class UDVersion {
		public UDVersionNum number;
		public UDVersionNum notSupportedIfAbove;
		public UDVersionNum resetIfBelow;
		public UDVersionNum latestVersion;
		public String description;
		
		public UDVersion (XMLElement x, UDVersionNum latestVersion) {
			this.latestVersion = latestVersion;
			Vector v = x.getChildren();
			for (int i = 0; i < v.size(); i++) {
				XMLElement e = (XMLElement)v.elementAt(i);
				if ( e.getTagName().equals("number") ) {
					number = new UDVersionNum (e.getContents());
				} else if (e.getTagName().equals("notSupportedIfAbove")){
					notSupportedIfAbove = new UDVersionNum(e.getContents());
				} else if (e.getTagName().equals("resetIfBelow")){
					resetIfBelow = new UDVersionNum(e.getContents());
				} else if (e.getTagName().equals("description")){
					description = e.getContents();
				} else if (e.getTagName().equals("supportedPlatforms")){
					Vector p = e.getChildren();
					for (int j = 0; j < p.size(); j++) {
						XMLElement plt = (XMLElement)p.elementAt(j);
						UDPlatform platform = new UDPlatform (plt, number, latestVersion, description, resetIfBelow, notSupportedIfAbove);
						// Platforms are keyed by name, so a repeated name replaces the earlier
						// entry.
						platforms.put (platform.name, platform);
					}
				}
			}
		}
		/**
		 * Field initializers run before the constructor body, so this map already exists when the
		 * constructor adds platforms.
		 */
		public Hashtable<String, UDPlatform> platforms = new Hashtable<String, UDPlatform>();

	}
	
	/**
	 * One product. currentVersion must appear before versions in the XML, because each UDVersion
	 * receives it as latestVersion when it is built.
	 */
	protected class UDProduct {
		public String name;
		public UDVersionNum currentVersion;
		public UDProduct (XMLElement x) {
			Vector p = x.getChildren();
			for ( int i = 0; i < p.size(); i++ ) {
				XMLElement m = (XMLElement)p.elementAt(i);
				if (m.getTagName().equals("name")) {
					name = m.getContents();
				} else if (m.getTagName().equals("currentVersion")) {
					currentVersion = new UDVersionNum(m.getContents());
				}
				else if (m.getTagName().equals("versions")) {
					Vector s = m.getChildren();
					for (int j = 0; j < s.size () ; j++ ) {						
						XMLElement v = (XMLElement)s.elementAt(j);
						UDVersion version = new UDVersion (v, currentVersion);
						// Keyed by the packed int, so two numbers with the same packed value
						// overwrite each other.
						versions.put (version.number.getIntValue(), version);
					}
				}
			}
		}
		public Hashtable<Integer, UDVersion> versions = new Hashtable<Integer, UDVersion>();
	}
	
	/**
	 * Keyed by product name and filled by GetUpdates; entries are added without clearing, so a
	 * later fetch replaces same-named products.
	 */
	public Hashtable<String, UDProduct> products = new Hashtable<String, UDProduct>();
	
	/**
	 * Returns false on any failure. A missing first resource or any exception shows an error
	 * dialog, while a missing second resource fails silently.
	 */
	public boolean GetUpdates () {
		try {
			// the first resource holds the address of the actual update configuration
			final InputStream s = UDHTTPUtil.getRemoteStream("http://updates.example/auto_update/updates_config",null,null);
			if (s == null) {
				Errors.showError("Authorization Failed!", "AutoUpdate Status", 0);
				return false;
			}
			// Up to 150 bytes, decoded with the platform default charset, make up the location of
			// the XML configuration.
			final byte file[] = s.readNBytes(150);
			final String su = new String (file);
			s.close();
			final InputStream s2 = UDHTTPUtil.getRemoteStream(su, null,null);
			if ( s2 == null ) {
				return false;
			}
			XMLElement cfg = new XMLElement ();
			InputStreamReader reader = new InputStreamReader (s2);
			cfg.parseFromReader(reader);
			reader.close();
			// Each child of the root element is parsed as one product.
			Vector cfe = cfg.getChildren();
			for (int i = 0; i < cfe.size(); i++ ) {
				XMLElement x = (XMLElement)cfe.elementAt(i);
				UDProduct p = new UDProduct(x);
				products.put(p.name, p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Errors.showError("Failed retrieving product update information", "AutoUpdate Status", 0);
			return false;
		}
		return true;
	}
	
	/**
	 * Accepts any object; null or a non-platform gives false.
	 */
	public boolean requiresReset (Object p){
		if ( p == null || !(p instanceof UDPlatform) ) {
			return false;
		}
		return ((UDPlatform)p).requiresReset();
	}
	
    /**
     * Returns the current release's entry for this platform only when the installed version is
     * older. Unknown product, null version, an installed version that is equal or newer, or an
     * unlisted release or platform all give null. Example: current 2.1.0 (20100) and installed
     * "2.0.5" (20005) looks up versions.get(20100), then the platform.
     */
    public UDPlatform isUpgradeNecessary (final String appName, final String platform, final String version ) {
    	UDProduct p = products.get(appName);
    	if (p == null){
    		return null;
    	}
    	if ( version == null ){
    		return null;
    	}
    	UDVersionNum dver = new UDVersionNum(version);
    	if ( p.currentVersion.getIntValue() > dver.getIntValue() ){
    		UDVersion pversion = p.versions.get(p.currentVersion.getIntValue());
    		if ( pversion == null ) {
    			return null;
    		}
    		return pversion.platforms.get(platform);
    	}
    	return null;
    }
	
}
