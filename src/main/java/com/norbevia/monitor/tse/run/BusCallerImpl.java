/*
 * Builds a SOAP envelope from bus headers and an XML request body, posts it over HTTP and returns
 * the first element of the reply body. The last HTTPRequest is kept in a field for getRequest, and
 * each call replaces it. Reply faults and any other failure reach the caller as a plain Exception
 * naming the request URL.
 */
package com.norbevia.monitor.tse.run;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.http.HTTPRequest;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.Headers;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class BusCallerImpl implements BusCaller
{
    private HTTPRequest request;

    public HTTPRequest getRequest()
    {
        return request;
    }


    @Override
    public Node callServerMethod(Headers headers, String soapAction, String requestBody)
    throws Exception
    {
        // Created before the try so the catch block can still report its URL.
        request = new HTTPRequest(soapAction);

        Node body = null;
        try
        {
            BIBusEnvelope envelope = getHeadedEnvelope(headers.getBiBusHeader(), headers.getExtraHeaders());

            // With no body text the envelope goes out with its headers only, and the reply-to
            // element is not added.
            if ((requestBody != null) && (requestBody.length() > 0))
            {
                try
                {
                    // SOAP bodies never carry a DTD, so doctype declarations are rejected
                    SAXReader reader = new SAXReader();
                    reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    Document doc = reader.read(new StringReader(requestBody));
                    // Detaching first removes the reply-to element from its current parent so it
                    // can join this envelope's header.
                    envelope.getHeader().add(headers.getReplyToElement().detach());
                    envelope.getBody().add(doc.getRootElement().detach());
                }
                catch (DocumentException e)
                {
                    throw new Exception("Error parsing result.", e);
                }
            }

            StringWriter aWriter = new StringWriter();
            OutputFormat format = new OutputFormat();
            format.setNewLineAfterDeclaration(false);
            XMLWriter xmlWriter = new XMLWriter(aWriter, format);
            xmlWriter.write(envelope.getAsDocument());
            xmlWriter.flush();
            request.setRequestBody(aWriter.toString());
            String response = request.retrieveContent();
            BIBusEnvelope responseEnvelope = null;
            responseEnvelope = new BIBusEnvelope(new StringReader(response));
            // A non-null fault string becomes a MonitorServiceException, which the catch below
            // wraps again.
            if(responseEnvelope.getFaultString()!= null)
            {           	
                SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(responseEnvelope.toString());
                throw new MonitorServiceException(
                        MonitorI18NCode.MSG_MS_GENERAL_ERROR,
                        new Object[] { responseEnvelope });
            }
            body = responseEnvelope.getBody();

            // Only the first child element of the reply body is returned, or null when there is no
            // body or no child element.
            if (body != null)
                body = body.selectSingleNode("./*[1]");
            return(body);
        }
        catch(Throwable t)
        {
            // Every Throwable, parse errors and fault exceptions included, is wrapped here, so
            // callers see one Exception type with the original as its cause.
            throw new Exception("bus caller failed with URL " + request.getURL(), t);
        }
    }

    public BIBusEnvelope getHeadedEnvelope(BiBusHeader header, List<Element> extraHeaders)
    {
        // Retrieve a headed envelope for the given header and append the extra headers.
        BIBusEnvelope envelope = BiBusUtilities.getHeadedEnvelope(header);
        // Each extra header is bound to the envelope header's document before it is added, so all
        // header elements share one owning document.
        Document headerDoc = envelope.getHeader().getDocument();
        // extraHeaders must not be null; an empty list leaves only the base header.
        for (Element element : extraHeaders)
        {
            element.setDocument(headerDoc);
            envelope.getHeader().add(element);
        }
        return(envelope);
    }
}
