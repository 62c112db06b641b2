/*
 * Reads a JSON markup file as UTF-8, rejects blank content, and validates the whole document
 * against the bundled schema. Only then does it emit one JsonContext for each element of the
 * top-level marks array. Every failure, checked or not, leaves parse unchanged through rethrow, so
 * callers see the original exception type even though it is undeclared.
 */
package com.wellaza.pdfps.redaction.parse.json;

import com.wellaza.pdfps.redaction.annotation.json.JsonContext;
import com.wellaza.pdfps.redaction.parse.MarkupListener;
import com.wellaza.pdfps.redaction.parse.MarkupReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

public class JsonRedactionParser extends MarkupReader {

	// ********************************
	// Lifecycle
	// ********************************

	public JsonRedactionParser(String fileName, MarkupListener listener) {

		// The schema resource is loaded while the parser is constructed, so an unreadable schema
		// fails before parse can run.
		super(fileName, listener);

		//default to the standard PDFPS JSON redaction schema
		this.schema = new SchemaValidator("pdfps_schema.json", JsonRedactionParser.class.getClassLoader());

	}


	// ********************************
	// Interface
	// ********************************

	@Override
	public void parse() {

        try {

	        JsonParser parser = new JsonParser();
	        String content;
	        try (BufferedReader reader =
	        		new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
	        	content = IOUtils.toString(reader);
	        }

	        // Content that is empty or only whitespace is rejected with a JsonParseException
	        // before Gson sees it.
	        if (content.length() == 0 || content.trim().equalsIgnoreCase("")) {
				throw new JsonParseException("Workfile content is empty");
			}

	        JsonObject root = parser.parse(content).getAsJsonObject();

	        //validate against schema
	        SchemaValidator.ValidationResult result = this.schema.validate(root);
			if (!result.valid) {
	        	// The schema's ValidationException is thrown as it is, so no mark is emitted
	        	// unless the whole file passes.
	        	throw result.error;
			}

	        JsonArray redactions = root.getAsJsonArray("marks");
	        JsonObject redaction;
	        
			// Marks are emitted in array order, and an empty marks array emits nothing.
			for (int i = 0; i < redactions.size(); i++ ) {
				redaction = redactions.get(i).getAsJsonObject();
				
				//emit a context object
				emit(new JsonContext(redaction));
			}
			
        } catch (Throwable e) {
			throw rethrow(e);
		}
	}


	//rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unwrapped and needs no
		// throws clause. The RuntimeException return type exists only so callers can write throw
		// rethrow(e).
		throw (T) thrown;
	}

	//****************************************
	//  Data
	//****************************************

	protected SchemaValidator schema;
}
