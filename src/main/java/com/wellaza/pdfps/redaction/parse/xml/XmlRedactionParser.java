package com.wellaza.pdfps.redaction.parse.xml;

import com.wellaza.pdfps.annotation.xml.XmlElementContext;
import com.wellaza.pdfps.redaction.parse.MarkupListener;
import com.wellaza.pdfps.redaction.parse.MarkupReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlRedactionParser extends MarkupReader {

	// ********************************
	// Lifecycle
	// ********************************

	public XmlRedactionParser(String fileName, MarkupListener listener) {

		super(fileName, listener);
	}


	// ********************************
	// Interface
	// ********************************

	@Override
	public void parse() {

        try {

	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

	        DocumentBuilder db = dbf.newDocumentBuilder();          
	        
	        Document doc = null;
	        boolean invalidXMLEncountered = false;
        	try {           		
	            doc = db.parse(new InputSource(new InputStreamReader(new FileInputStream(file), "UTF-8")));
        	} catch (SAXException sax) {
        		if (sax.getMessage().contains("selectedText") && 
        				sax.getMessage().contains("An invalid XML character")) {
        			invalidXMLEncountered = true;
        		} else {
        			throw sax;
        		}
        	}
        	
        	//parse again with the invalid XML characters stripped out
        	if (invalidXMLEncountered) {
        		byte[] fileBuffer = readSanitizedBytes(file);	        	
	            doc = db.parse(new ByteArrayInputStream(fileBuffer));
        	}
        	
            Element docElement = doc.getDocumentElement();
            Element pagesElement = (Element) docElement.getElementsByTagName(PAGES_TAG).item(0);
            NodeList pages = pagesElement.getElementsByTagName(PAGE_TAG);
            Element e;
            
            //load image stamps (if they exist)
            NodeList imageStampsElement = docElement.getElementsByTagName(STAMP_IMAGES_TAG);
            if(imageStampsElement != null && imageStampsElement.getLength() > 0) {
            	
            	e = (Element) imageStampsElement.item(0);
            	
            	NodeList imageAnnotations = e.getElementsByTagName(STAMP_IMAGE_TAG);
            	
            	if(imageAnnotations != null && imageAnnotations.getLength() > 0) {
            		
            		//do not use a disk cache for stamp images
            		ImageIO.setUseCache(false);
            		
    	            for (int j = 0; j < imageAnnotations.getLength(); j++) {
    	            	
    	                e = (Element) imageAnnotations.item(j);
    	                
    	                this.emitProperty(e.getAttribute(IMAGE_STAMP_ID_ATTR), e.getAttribute(BASE64_FORMAT_ATTR));
    	            }
    	           
            	}
            }
            
            for (int i = 0; i < pages.getLength(); i++) {
                Element page = (Element) pages.item(i);
                readAnnotations(page);
            }
        } catch (Throwable e) {
			throw rethrow(e);
		}
	}


    private byte[] readSanitizedBytes(File file) throws FileNotFoundException {
    	
        StringBuilder fileContents = new StringBuilder();
        
        try (Scanner scanner = new Scanner(file, "UTF-8")) {
            while(scanner.hasNext()){
            	fileContents.append(stripInvalidChars(scanner.nextLine())).append('\n');
            }
        }
        
        return fileContents.toString().getBytes(StandardCharsets.UTF_8);
	}


	private String stripInvalidChars(String line) {
		
	    char[] lineChars = line.toCharArray();
	    
	    StringBuilder output = new StringBuilder(lineChars.length);
	    for (char c : lineChars) {
	        
	        if (!isInvalidXmlChar(c)) {
	            output.append(c);
	        }
	    }
	    
	    return output.toString();
	}


	private boolean isInvalidXmlChar(char c) {
		
	    if ((c >= '\u0000' && c <= '\u0008') || (c == '\u000B') || (c == '\u000C') || (c >= '\u000E' && c <= '\u001F')
	            || (c >= '\u007F' && c <= '\u0084') || (c >= '\u0086' && c <= '\u009F')
	            || (c >= '\uFDD0' && c <= '\uFDEF') || (c == '\uFFFE') || (c == '\uFFFF')) {
	        //if invalid, return true
	        return true;
	    }
	    else {
	    	//else return false
	    	return false;
	    }
	}


	private void readAnnotations( Element page) {

        NodeList anns = page.getElementsByTagName(ANNOTATION_TAG);

        for (int i = 0; i < anns.getLength(); i++) {
            Element e = (Element) anns.item(i);
            emit(new XmlElementContext(page, e));
        }
    }


	//rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
    
    //****************************************
    //Defined Constants
    //****************************************
    
    
    //defined body tag constants
    private static final String PAGES_TAG = "pages";
    private static final String PAGE_TAG = "page";
    private static final String ANNOTATION_TAG = "annotation";
    private static final String STAMP_IMAGES_TAG = "stampImages";	
    private static final String STAMP_IMAGE_TAG = "stampImage";
    private static final String IMAGE_STAMP_ID_ATTR = "imageStampId";
    private static final String BASE64_FORMAT_ATTR = "base64format";
    
}
