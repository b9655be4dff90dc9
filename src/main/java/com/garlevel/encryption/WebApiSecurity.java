/*
 * Validates and decrypts query strings for applications described in an XML configuration file.
 * validateAndDecrypt finds the matching Application element through getApplicationPropValue and
 * reads its settings with getTagValue. It then decrypts a timestamp token and an IP token. When
 * encryption is enabled and both checks pass, it hands the query to decryptEncryptedFields, which
 * decrypts only the listed parameters. Each check failure comes back as a message string in place
 * of the URL rather than as an exception.
 */
package com.garlevel.encryption;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WebApiSecurity {

	/**
	 * Returns Node object of specified Application name
	 * 
	 * @param filePath
	 *            Application properties file/configuration file
	 * @param ApplicationType
	 *            Name of Application
	 * @return Specified Application 's Node object
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Node getApplicationPropValue(String filePath,
			String ApplicationType) throws ParserConfigurationException,
			SAXException, IOException {
		// appNode stays null when no Application element matches, which validateAndDecrypt reports
		// as an unknown application.
		Node appNode = null;
		Node appNameNode = null;
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// Do not resolve external entities or DTDs from the configuration file
		docBuilderFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new File(filePath));
		// Normalizing merges adjacent text nodes so getTagValue can read a whole value from the
		// first child node.
		doc.getDocumentElement().normalize();
		NodeList appNodelist = doc.getElementsByTagName("Application");
		// Elements are searched in document order and the first whose Application-Name matches
		// ignoring case wins, so later duplicates are never reached.
		for (int s = 0; s < appNodelist.getLength(); s++) {
			appNameNode = appNodelist.item(s);
			if (getTagValue(appNameNode, "Application-Name").equalsIgnoreCase(
					ApplicationType)) {
				appNode = appNameNode;
				break;
			}
		}
		return appNode;
	}

	/**
	 * Returns Tag Value specified by TagName
	 * 
	 * @param rootNode
	 *            :Application Node
	 * @param tagName
	 *            : Tag Name
	 * @return : Tag value
	 */
	public static String getTagValue(Node rootNode, String tagName) {
		String sTagValue = "";
		// The cast requires rootNode to be an Element, as the Application nodes returned by
		// getApplicationPropValue are.
		Element eleName = (Element) rootNode;
		NodeList nlList = eleName.getElementsByTagName(tagName);
		// Only the first matching descendant at any depth is read, and only its first child node,
		// trimmed; an absent or childless tag leaves an empty string.
		Element NameElement = (Element) nlList.item(0);
		if (NameElement != null && NameElement.hasChildNodes()) {
			NodeList textNameList = NameElement.getChildNodes();
			sTagValue = textNameList.item(0).getNodeValue().trim();
		}
		return sTagValue;
	}

	/**
	 * Decrypt configured fields of URL
	 * 
	 * @param rootNode
	 *            :Application Node
	 * @param URL
	 *            : URL to be Decrypted
	 * @return : Decrypted URL
	 */

	public static String decryptEncryptedFields(Node rootNode, String URL) {

		String decryptedURL = "";
		// Encrypted-Fields is a comma-separated list of parameter names; names are not trimmed, so
		// spaces around commas become part of a name.
		String strEncryptedFields = getTagValue(rootNode, "Encrypted-Fields");
		StringTokenizer strFldTokenizer = new StringTokenizer(
				strEncryptedFields, ",");

		HashSet<String> fldHashSet = new HashSet<String>();
		while (strFldTokenizer.hasMoreTokens()) {
			fldHashSet.add(strFldTokenizer.nextToken());

		}
		// Each pair is copied through unchanged unless its name is listed and it has a value, and
		// every pair is followed by "&". Example: with Encrypted-Fields "DC.AccountNumber",
		// "Application=X&DC.AccountNumber=abc" becomes "Application=X&DC.AccountNumber=" plus
		// decrypt("abc") plus "&".
		StringTokenizer strUrlTokenizer = new StringTokenizer(URL, "&");
		while (strUrlTokenizer.hasMoreTokens()) {
			String strField = strUrlTokenizer.nextToken();
			// Only the first two pieces are used when decrypting, so text after a second "=" in a
			// listed value is dropped.
			String[] strfldValuePair = strField.split("=");
			if (!fldHashSet.contains(strfldValuePair[0])
					|| strfldValuePair.length < 2) {

				decryptedURL = new StringBuffer(decryptedURL)
						.append(strField).append("&").toString();
			} else {
				decryptedURL = new StringBuffer(decryptedURL)
						.append(strfldValuePair[0])
						.append("=")
						.append(DataEncryption.decrypt(strfldValuePair[1]))
						.append("&").toString();
			}
		}
		return decryptedURL;
	}

	/**
	 * 
	 * @param appConfigFilePath
	 *            : Application properties file /configuration file
	 * @param applicationType
	 *            :Name of the Application
	 * @param strRandomNo
	 *            : Encrypted Random number
	 * @param strIP
	 *            : Encrypted IP address
	 * @param URL
	 *            : URL To be decrypted
	 * @param strClientIP
	 *            : IP address of the Client
	 * @return Returns Decrypted URL
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static String validateAndDecrypt(String appConfigFilePath,
			String applicationType, String strRandomNo, String strIP,
			String URL, String strClientIP) throws ParserConfigurationException,
			SAXException, IOException {
		String strEncryptionEnabled = "False";

		String strTimeSlice = "";
		// The configuration file is parsed again on every call.
		Node appNode = getApplicationPropValue(appConfigFilePath,
				applicationType);
		if (appNode == null) {
			return new StringBuffer("Unknown Application : ").append(
					applicationType).toString();
		}

		strEncryptionEnabled = getTagValue(appNode, "Encryption-Enabled");
		strTimeSlice = getTagValue(appNode, "Time-Slice");
		// Both tokens are decrypted before the Encryption-Enabled check, so they are decrypted
		// even when the result does not use them.
		strRandomNo = DataEncryption.decrypt(strRandomNo);
		strIP = DataEncryption.decrypt(strIP);

		// When Encryption-Enabled is anything but "True" ignoring case, the URL is returned
		// unchanged.
		if ((strEncryptionEnabled != null)
				&& (strEncryptionEnabled.equalsIgnoreCase("True"))) {
			// Time-Slice and the decrypted token must parse as longs; otherwise a
			// NumberFormatException escapes, as nothing here catches it.
			long timeSlice = Long.parseLong(strTimeSlice);
			long randomNo = Long.parseLong(strRandomNo);

			// The token is a millisecond timestamp. A token 4000 ms old with Time-Slice 30000
			// gives 4000 <= 30000 and passes, and a token from the future gives a negative
			// difference and also passes.
			long timeDifference = System.currentTimeMillis() - randomNo;
			if (timeDifference <= timeSlice) {
				// The decrypted IP must equal the caller-supplied client IP, ignoring case, before
				// any field is decrypted.
				if ((strIP != null) && (strIP.equalsIgnoreCase(strClientIP))) {
					URL = decryptEncryptedFields(appNode, URL);
				} else {
					URL = new StringBuffer("IP Mismatch : URLIP")
							.append(strIP).append(" HOSTIP :")
							.append(strClientIP).toString();
				}
			} else {
				URL = new StringBuffer("Time Lapsed : Actual delay : ").append(
						timeDifference).append(" Configured :").append(
						timeSlice).toString();
			}
		}

		return URL;
	}

	public static void main(String[] args) {
		String strFilePath = args.length > 0 ? args[0] : "E:\\ApplicationConfiguration.xml";
		// The current time is encrypted as the RNO token, so the time-slice check measures only
		// the delay until validateAndDecrypt runs.
		long l = System.currentTimeMillis();
		String strRNO = DataEncryption.encrypt(String.valueOf(l));
		String strIp = DataEncryption.encrypt("127.0.0.1");
		String strAcNo = DataEncryption.encrypt("21232454568");

		String url = new StringBuffer(
				"Application=Cheque Retrieval&DataClassName=Account_Opening_Form_3&DC.AccountNumber=")
				.append(strAcNo).append("&RNO=").append(strRNO).append("&IP=")
				.append(strIp).toString();
		try {
			
			url = validateAndDecrypt(strFilePath, "Cheque Retrieval", strRNO,
					strIp, url, "192.168.73.54");
// The first branch is taken when the result carries one of the rejection prefixes built in
// validateAndDecrypt. Otherwise the result is printed after the index of the time prefix, which is
// -1 there.
if (url.indexOf("IP Mismatch :")!=-1
				|| url.indexOf("Time Lapsed :")!=-1)
				
				
				{
				System.out.println("SUCCESS" + url);
				
			} else {
				
				System.out.println("Failure :"+url.indexOf("Time Lapsed :")+url);

			}
		} catch (ParserConfigurationException e) {
			// Errors from reading or parsing the configuration file are printed and not rethrown.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
