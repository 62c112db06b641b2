/*
 * Wraps an everit JSON Schema with draft 7 support, built from a Gson object or from a classpath
 * resource, and checks Gson documents against it. Each Gson value is turned into text and reparsed
 * as an org.json JSONObject, because the everit loader and validator take org.json objects. A
 * failed validation is returned in a ValidationResult instead of being thrown. IO failures while
 * reading resources are rethrown undeclared through SneakyThrows.
 */
package com.wellaza.pdfps.redaction.parse.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.everit.json.schema.Schema;
import org.everit.json.schema.ValidationException;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONObject;

public class SchemaValidator {


    // ********************************
    // Result type
    // ********************************

    public class ValidationResult {

        /**
         * validate builds both cases: valid is true exactly when error is null.
         */
        public final boolean valid;
        public final ValidationException error;

        public ValidationResult(boolean valid, ValidationException error) {
            this.valid = valid;
            this.error = error;
        }
    }


    // ********************************
    // Lifecycle
    // ********************************

    public SchemaValidator(JsonObject schemaJson) {

        JSONObject schemaObject = new JSONObject(schemaJson.toString());

        // The Schema built here is reused by every later validate call on this instance.
        schema = SchemaLoader.builder()
                .schemaJson(schemaObject)
                .draftV7Support()
                .build()
                .load()
                .build();
    }
    public SchemaValidator(String schemaFileName) {
        
        // The name is resolved through the system class loader. The two-argument constructor lets
        // the caller choose a loader instead.
        this(schemaFileName, ClassLoader.getSystemClassLoader());
    }


    //JsonSchemaValidations
    @SneakyThrows
    public SchemaValidator(String schemaFileName, ClassLoader classLoader) {
        //read the schema file
        try (InputStream schemaStream = classLoader.getResourceAsStream(schemaFileName)) {

            StringWriter stringWriter = new StringWriter();
            IOUtils.copy(schemaStream, stringWriter, "UTF8");

            JsonParser parser = new JsonParser();
            // getAsJsonObject requires a JSON object at the top level. A top-level array or
            // primitive throws IllegalStateException.
            JsonObject schemaJson = parser.parse(stringWriter.toString()).getAsJsonObject();

            JSONObject schemaObject = new JSONObject(schemaJson.toString());

            schema = SchemaLoader.builder()
                    .schemaJson(schemaObject)
                    .draftV7Support()
                    .build()
                    .load()
                    .build();
        }
        catch (IOException i) {
            // The exception is rethrown as it is. SneakyThrows lets this checked IOException leave
            // the constructor undeclared, which is why MarkupReaderFactory catches Exception and
            // then tests for IOException.
            throw i;
        }
    }


    // ********************************
    // Interface
    // ********************************

    public ValidationResult validate(JsonObject root) {

        try {
            // The everit Schema reports a nonconforming document by throwing ValidationException,
            // so reaching the final return means the document conformed.
            this.schema.validate(new JSONObject(root.toString()));
        }
        catch (ValidationException exc) {
            return new ValidationResult(false, exc);
        }

        return new ValidationResult(true, null);
    }


    public ValidationResult validateFile(String fileName) {
        
        // Like the constructor, this looks the name up as a classpath resource rather than on
        // disk, but it uses this class's own loader.
        return validateResource(fileName, SchemaValidator.class.getClassLoader());
    }

    

    //JsonSchemaVerification
    @SneakyThrows
    public ValidationResult validateResource(String fileName, ClassLoader classLoader) {

        try (InputStream fileInputStream = classLoader.getResourceAsStream(fileName)) {
            StringWriter stringWriter = new StringWriter();
            IOUtils.copy(fileInputStream, stringWriter, "utf8");

            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(stringWriter.toString()).getAsJsonObject();

            // The resource is parsed with Gson first, then goes through the same conversion inside
            // validate.
            return validate(root);
        }
        catch (IOException i) {
            // Thrown undeclared, as in the constructor.
            throw i;
        }
    }


    // ********************************
    // Data
    // ********************************

    protected Schema schema;
}
