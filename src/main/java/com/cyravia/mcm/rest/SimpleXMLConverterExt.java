/*
 * Converts Retrofit bodies to and from XML with one simple-xml Persister per converter. fromBody
 * returns String targets as decoded text and reads any other Class target non-strictly. toBody
 * sends Strings as raw bytes and serializes other objects, labelling a SoapEnvelope as SOAP and
 * everything else as XML. Read failures surface as ConversionException, while write failures
 * surface as AssertionError.
 */
package com.cyravia.mcm.rest;

import com.cyravia.mcm.rest.pojo.SoapEnvelope;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit converter for the XML services (SharePoint SOAP and REST, WebDAV) built on simple-xml.
 * Unlike the stock SimpleXMLConverter it reads leniently, since the servers send far more than the
 * classes map; it hands back String replies as plain text, and it marks SOAP envelopes with the
 * SOAP 1.2 content type.
 */
public class SimpleXMLConverterExt implements Converter {
    /**
     * Used to encode every outgoing body, and to decode a text reply whose content type names no
     * charset.
     */
    private static final String CHARSET = "UTF-8";
    private static final String XML_MIME_TYPE = "application/xml; charset=" + CHARSET;
    private static final String SOAP_MIME_TYPE = "application/soap+xml; charset=" + CHARSET;

    /**
     * Shared by fromBody and toBody for all calls of this converter.
     */
    private final Serializer serializer = new Persister();

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // An empty reply (e.g. 204) converts to null.
        if (body == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = body.in();
            // String targets skip XML parsing, so a reply of any shape comes back unchanged as
            // text.
            if (type == String.class) {
                String mimeType = body.mimeType();
                // A reply typed "text/xml; charset=ISO-8859-1" is decoded as ISO-8859-1; with no
                // charset parameter, or no mime type at all, UTF-8 is used.
                return readText(in, mimeType != null ? MimeUtil.parseCharset(mimeType, CHARSET) : CHARSET);
            }
            // Parameterized types such as List<Item> are not Class instances and are rejected,
            // because Persister needs a concrete class.
            if (!(type instanceof Class)) {
                throw new ConversionException("Cannot read XML into " + type);
            }
            // Non-strict: unknown elements and attributes are skipped.
            return serializer.read((Class<?>) type, in, false);
        } catch (ConversionException e) {
            // Rethrown as is, so the general catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new ConversionException(e);
        } finally {
            // The stream is closed in every path, including after a parse error.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object source) {
        try {
            if (source instanceof String) {
                // A String is sent unserialized as its UTF-8 bytes and is always labelled
                // application/xml, even when it holds a SOAP envelope.
                return new TypedByteArray(XML_MIME_TYPE, ((String) source).getBytes(CHARSET));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(bytes, CHARSET);
            serializer.write(source, writer);
            // The writer buffers, so without this flush the byte array could miss the end of the
            // document.
            writer.flush();
            String mimeType = source instanceof SoapEnvelope ? SOAP_MIME_TYPE : XML_MIME_TYPE;
            return new TypedByteArray(mimeType, bytes.toByteArray());
        } catch (Exception e) {
            // A serialization failure becomes an unchecked error that is thrown out of the
            // Retrofit call instead of sending a partial body.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the whole stream into memory before decoding it; a charset name the platform does not
     * know falls back to UTF-8 instead of failing.
     */
    private static String readText(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        try {
            return out.toString(charset);
        } catch (UnsupportedEncodingException e) {
            return out.toString(CHARSET);
        }
    }
}
